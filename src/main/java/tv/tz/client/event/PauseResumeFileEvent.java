/*
 * Immutable event naming a single file within a share; the share id, content summary and torrent
 * file entry are all fixed at construction.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.torrent.common.Torrent;

public class PauseResumeFileEvent extends AppEvent {

	private static final long serialVersionUID = -3406056900935328605L;

	/**
	 * Boxed Long stored without checks, so it may be null.
	 */
	private final Long shareId;

	private final MiniAnthologyModel miniAnthologyModel;

	private final Torrent.TorrentFile torrentFile;

	public PauseResumeFileEvent(Object source, Long shareId, MiniAnthologyModel miniAnthologyModel,
			Torrent.TorrentFile torrentFile) {
		super(source);
		this.shareId = shareId;
		this.miniAnthologyModel = miniAnthologyModel;
		this.torrentFile = torrentFile;
	}

	public Long getShareId() {
		return shareId;
	}

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

	/**
	 * Despite its name, this getter returns the whole Torrent.TorrentFile passed to the
	 * constructor, not a string.
	 */
	public Torrent.TorrentFile getFileName() {
		return torrentFile;
	}

}
