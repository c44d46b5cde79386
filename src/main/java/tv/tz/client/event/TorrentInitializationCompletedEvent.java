/*
 * Delivers two values when torrent initialization completes: the download's DownloadInfo and
 * anthology RawData. Both are final references fixed in the constructor.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.RawData;
import tv.tz.client.model.DownloadInfo;

/**
 * event after torrent initialization completed
 * 
 *
 */
public class TorrentInitializationCompletedEvent extends AppEvent {
	private static final long serialVersionUID = 6285859067368049650L;
	private final DownloadInfo downloadInfo;
	/**
	 * Anthology data that the sender supplies alongside the download state and passes through
	 * unchanged.
	 */
	private final RawData anthologyRawData;

	public TorrentInitializationCompletedEvent(Object source, DownloadInfo downloadInfo, RawData anthologyRawData) {
		super(source);
		this.downloadInfo = downloadInfo;
		this.anthologyRawData = anthologyRawData;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	public RawData getAnthologyRawData() {
		return anthologyRawData;
	}

}
