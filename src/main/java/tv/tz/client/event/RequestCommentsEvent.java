/*
 * Event carrying a content id and, optionally, the content summary it came from; the two
 * constructors fill it either from the id alone or from the summary.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

public class RequestCommentsEvent extends AppEvent {

	private static final long serialVersionUID = 701982298841285383L;
	
	private MiniAnthologyModel contentInfo;
	
	private long contentId;

	/**
	 * The id is unboxed into a primitive long, so a null argument throws NullPointerException;
	 * contentInfo stays null on this path.
	 */
	public RequestCommentsEvent(Object source, Long contentId) {
		super(source);
		this.contentId = contentId;
	}

	public RequestCommentsEvent(Object source,
			MiniAnthologyModel contentInfo) {
		super(source);
		this.contentInfo = contentInfo;
		// The id comes from the summary's anthology id, so a null contentInfo throws
		// NullPointerException here.
		this.contentId = contentInfo.getAnthologyId();
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}

	public long getContentId() {
		return contentId;
	}
	
}
