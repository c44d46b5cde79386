/*
 * Event carrying a content summary and a collection of share ids; the collection is stored by
 * reference without copying.
 */
package tv.tz.client.event;

import java.util.Collection;

import tv.tz.client.anthology.MiniAnthologyModel;

public class ResumeDownloadEvent extends AppEvent {

	private static final long serialVersionUID = -1673487098800620587L;

	private final MiniAnthologyModel contentDetails;

	/**
	 * Not final, unlike contentDetails, but no setter exists, so it stays fixed after
	 * construction.
	 */
	private Collection<Long> shareId;

	public ResumeDownloadEvent(Object source, MiniAnthologyModel contentDetails, Collection<Long> shareId) {
		super(source);
		this.contentDetails = contentDetails;
		this.shareId = shareId;
	}

	public MiniAnthologyModel getContentDetails() {
		return contentDetails;
	}

	public Collection<Long> getShareId() {
		return shareId;
	}

}
