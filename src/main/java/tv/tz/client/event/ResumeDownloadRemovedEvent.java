/*
 * Same payload as ResumeDownloadEvent, a content summary plus share ids, under a separate type so
 * that listeners can tell them apart by class.
 */
package tv.tz.client.event;

import java.util.Collection;

import tv.tz.client.anthology.MiniAnthologyModel;

public class ResumeDownloadRemovedEvent extends AppEvent {

	private static final long serialVersionUID = -1673487098800620587L;

	private final MiniAnthologyModel contentDetails;

	/**
	 * Holds the caller's collection itself; despite the singular name, it may contain any number
	 * of ids, including none.
	 */
	private Collection<Long> shareId;

	public ResumeDownloadRemovedEvent(Object source, MiniAnthologyModel contentDetails, Collection<Long> shareId) {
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
