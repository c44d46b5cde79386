/*
 * Immutable event carrying the DownloadInfo of one download; it has the same shape as the
 * pause/resume event and differs only in type.
 */
package tv.tz.client.event;

import tv.tz.client.model.DownloadInfo;

public class RemoveDownloadEvent extends AppEvent {

	private static final long serialVersionUID = -1673487098800620587L;

	private final DownloadInfo downloadInfo;

	public RemoveDownloadEvent(Object source, DownloadInfo downloadInfo) {
		super(source);
		this.downloadInfo = downloadInfo;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

}
