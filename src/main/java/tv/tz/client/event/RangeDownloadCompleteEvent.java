/*
 * Immutable event with the same DownloadRange payload as the added-range event, but as a separate
 * type so that listeners can tell the two apart by class.
 */
package tv.tz.client.event;

import tv.tz.torrent.stream.DownloadRange;

public class RangeDownloadCompleteEvent extends AppEvent {

	private static final long serialVersionUID = 6056748273143254461L;

	private final DownloadRange downloadRange;

	public RangeDownloadCompleteEvent(Object source, DownloadRange downloadRange) {
		super(source);
		this.downloadRange = downloadRange;
	}

	public DownloadRange getDownloadRange() {
		return downloadRange;
	}

}
