/*
 * Carries the ids of download entries and a direction flag, isUp. The list is stored by reference,
 * so a caller that changes it later changes what handlers see.
 */
package tv.tz.client.event;

import java.util.List;

/**
 * Change download queue position
 */
public class ChangeDownloadQueuePositionEvent extends AppEvent {
	private static final long serialVersionUID = 1L;
	
	private final List<Long> downloadInfoId;
	private final boolean isUp;

	public ChangeDownloadQueuePositionEvent(Object source, List<Long> id, boolean isUp) {
		super(source);
		downloadInfoId = id;
		this.isUp = isUp;
	}

	public List<Long> getDownloadInfoId() {
		return downloadInfoId;
	}

	public boolean isUp() {
		return isUp;
	}	
}
