/*
 * Sent as a bare zero length prefix, with no type byte.
 */
package tv.tz.torrent.protocol.message;

public class KeepAliveMessage extends PeerMessage{
	public KeepAliveMessage() {
		super(TorrentMessageType.KEEP_ALIVE);
	}
}
