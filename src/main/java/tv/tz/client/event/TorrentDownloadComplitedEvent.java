/*
 * Wraps the DownloadInfo of a completed torrent download; the reference is set once in the
 * constructor and never reassigned.
 */
package tv.tz.client.event;

import tv.tz.client.model.DownloadInfo;

public class TorrentDownloadComplitedEvent extends AppEvent {
	private static final long serialVersionUID = 5950245235305367226L;
	private DownloadInfo downloadInfo;

	public TorrentDownloadComplitedEvent(Object source, DownloadInfo downloadInfo) {
		super(source);
		this.downloadInfo = downloadInfo;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}
}
