/*
 * Event carrying a catalog id, an ordered LinkedList of chosen names and a list of video file
 * names; all three are set only in the constructor.
 */
package tv.tz.client.event;

import java.util.LinkedList;
import java.util.List;

public class RequestStreamingUrlEvent extends AppEvent {

	private static final long serialVersionUID = 6704886453998518149L;

	private Long catalogId;

	/**
	 * Declared as LinkedList rather than List, so callers must pass that concrete type and get the
	 * same instance back.
	 */
	private LinkedList<String> chosen;

	private List<String> videoFileNames;

	public RequestStreamingUrlEvent(Object source, Long catalogId, LinkedList<String> chosen, List<String> videoFileNames) {
		super(source);
		this.catalogId = catalogId;
		this.chosen = chosen;
		this.videoFileNames = videoFileNames;
	}

	public Long getCatalogId() {
		return catalogId;
	}

	public LinkedList<String> getChosen() {
		return chosen;
	}

	public List<String> getVideoFileNames() {
		return videoFileNames;
	}

}
