/*
 * Immutable event carrying one DownloadRange, set in the constructor and returned unchanged by
 * getDownloadRange.
 */
package tv.tz.client.event;

import tv.tz.torrent.stream.DownloadRange;

public class RangeDownloadAddedEvent extends AppEvent {

	private static final long serialVersionUID = 6056748273143254461L;

	private final DownloadRange downloadRange;

	public RangeDownloadAddedEvent(Object source, DownloadRange downloadRange) {
		super(source);
		this.downloadRange = downloadRange;
	}

	public DownloadRange getDownloadRange() {
		return downloadRange;
	}

}
