/*
 * Payload-free message whose type byte is 3.
 */
package tv.tz.torrent.protocol.message;

public class NotInterestedMessage extends PeerMessage{
	public NotInterestedMessage() {
		super (TorrentMessageType.NOT_INTERESTED);
	}
}
