/*
 * Base for peer messages: holds a fixed type, which supplies the name and the default toString.
 * validate accepts the message unchanged unless a subclass overrides it.
 */
package tv.tz.torrent.protocol.message;

import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.protocol.TorrentProtocolMessage;

public abstract class PeerMessage implements TorrentProtocolMessage{
	
	private final TorrentMessageType type;

	protected PeerMessage(TorrentMessageType type) {
		this.type = type;
	}

	public TorrentMessageType getType() {
		return this.type;
	}

	/**
	 * Returns the message itself, so callers can chain validation; subclasses throw
	 * MessageValidationException for out-of-range fields.
	 */
	public PeerMessage validate(SharedTorrent torrent) throws MessageValidationException {
		return this;
	}
	
	@Override
	public String getName() {
		return getType().name();
	}
	
	@Override
	public String toString() {
		return getType().name();
	}
}
