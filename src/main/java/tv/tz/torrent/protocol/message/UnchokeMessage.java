/*
 * Payload-free message whose type byte is 1.
 */
package tv.tz.torrent.protocol.message;

public class UnchokeMessage extends PeerMessage{
	public UnchokeMessage() {
		super(TorrentMessageType.UNCHOKE);
	}
}
