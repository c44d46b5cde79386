/*
 * Payload-free message whose type byte is 0.
 */
package tv.tz.torrent.protocol.message;

public class ChokeMessage extends PeerMessage{
	public ChokeMessage() {
		super(TorrentMessageType.CHOKE);
	}
}
