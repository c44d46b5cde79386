/*
 * Carries the data for a file cancellation: a share id, a content model, a torrent file entry and
 * a deleteFromHdd flag. All fields are final and stored as passed, with no checks.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.torrent.common.Torrent;

public class CancelFileEvent extends AppEvent {
	private static final long serialVersionUID = 1019977161738497301L;
	/**
	 * A boxed Long that may be null; handlers that unbox it would then throw.
	 */
	private final Long shareId;
	private final MiniAnthologyModel miniAnthologyModel;
	private final Torrent.TorrentFile torrentFile;
	private final boolean deleteFromHdd;

	public CancelFileEvent(Object source, Long shareId,
			MiniAnthologyModel miniAnthologyModel, Torrent.TorrentFile torrentFile,
			boolean deleteFromHdd) {
		super(source);
		this.shareId = shareId;
		this.miniAnthologyModel = miniAnthologyModel;
		this.torrentFile = torrentFile;
		this.deleteFromHdd = deleteFromHdd;
	}

	public Long getShareId() {
		return shareId;
	}

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

	public Torrent.TorrentFile getTorrentFile() {
		return torrentFile;
	}

	/**
	 * A primitive flag, so it cannot be null; it defaults to whatever the caller passed.
	 */
	public boolean isDeleteFromHdd() {
		return deleteFromHdd;
	}

}
