/*
 * Carries the id of one download entry; the id is a boxed Long and may be null.
 */
package tv.tz.client.event;

/**
 * Completed synchronization file status
 */
public class ConmpleatedSynchronizationFileStateEvent extends AppEvent {
	private static final long serialVersionUID = -607823366290091961L;
	
	private final Long downloadInfoId;

	public ConmpleatedSynchronizationFileStateEvent(Object source, Long downloadInfoId) {
		super(source);
		this.downloadInfoId = downloadInfoId;
	}

	public Long getDownloadInfoId() {
		return downloadInfoId;
	}

	

}
