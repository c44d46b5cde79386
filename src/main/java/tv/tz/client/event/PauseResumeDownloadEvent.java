/*
 * Immutable event carrying one DownloadInfo; no direction flag is stored, so the event alone does
 * not say whether to pause or to resume.
 */
package tv.tz.client.event;

import tv.tz.client.model.DownloadInfo;

public class PauseResumeDownloadEvent extends AppEvent {

	private static final long serialVersionUID = -1673487098800620587L;

	private final DownloadInfo downloadInfo;

	public PauseResumeDownloadEvent(Object source, DownloadInfo downloadInfo) {
		super(source);
		this.downloadInfo = downloadInfo;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

}
