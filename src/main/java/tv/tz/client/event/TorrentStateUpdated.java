/*
 * Carries the current DownloadInfo of a torrent whose state was updated; it has no other payload,
 * and the reference is final.
 */
package tv.tz.client.event;

import tv.tz.client.model.DownloadInfo;

/**
 * event on torrent state update
 * 
 *
 */
public class TorrentStateUpdated extends AppEvent {
	private static final long serialVersionUID = 6285859067368049650L;
	private final DownloadInfo downloadInfo;

	public TorrentStateUpdated(Object source, DownloadInfo downloadInfo) {
		super(source);
		this.downloadInfo = downloadInfo;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}
}
