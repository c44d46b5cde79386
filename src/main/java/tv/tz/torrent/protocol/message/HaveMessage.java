/*
 * Announces one piece index. validate checks the index against the torrent's piece count, but only
 * for SharedTorrentImpl torrents.
 */
package tv.tz.torrent.protocol.message;

import tv.tz.torrent.client.SharedTorrentImpl;
import tv.tz.torrent.common.protocol.SharedTorrent;

public class HaveMessage extends PeerMessage {

	private int piece;

	public HaveMessage(int piece) {
		super(TorrentMessageType.HAVE);
		this.piece = piece;
	}

	public int getPieceIndex() {
		return piece;
	}

	@Override
	public HaveMessage validate(SharedTorrent torrent) throws MessageValidationException {
		// Torrents that are not SharedTorrentImpl skip the range check, and any index is accepted.
		if (!(torrent instanceof SharedTorrentImpl)) return this;
		
		if (this.piece < 0 || this.piece >= torrent.getPieceCount()) {
			throw new MessageValidationException(this);
		} else {
			return this;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " #" + this.getPieceIndex();
	}
}
