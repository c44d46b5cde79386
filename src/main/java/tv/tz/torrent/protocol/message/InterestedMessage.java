/*
 * Payload-free message whose type byte is 2.
 */
package tv.tz.torrent.protocol.message;

public class InterestedMessage extends PeerMessage{
	public InterestedMessage() {
		super(TorrentMessageType.INTERESTED);
	}
}
