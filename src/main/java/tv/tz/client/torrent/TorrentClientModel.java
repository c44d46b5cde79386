/*
 * Mutable holder that ties a download's DownloadInfo to its torrent and to the TrackerClient
 * serving it; every field starts null and is set through plain setters with no checks.
 */
package tv.tz.client.torrent;

import tv.tz.client.model.DownloadInfo;
import tv.tz.torrent.common.ITorrent;

public class TorrentClientModel {
	private DownloadInfo downloadInfo;
	private ITorrent torrent;
	private TrackerClient trackerClient;

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public ITorrent getTorrent() {
		return torrent;
	}

	public void setTorrent(ITorrent torrent) {
		this.torrent = torrent;
	}

	public TrackerClient getTrackerClient() {
		return trackerClient;
	}

	public void setTrackerClient(TrackerClient trackerClient) {
		this.trackerClient = trackerClient;
	}

}
