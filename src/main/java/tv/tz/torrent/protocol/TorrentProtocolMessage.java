/*
 * Common type for handshakes and peer messages; each one exposes a name.
 */
package tv.tz.torrent.protocol;

public interface TorrentProtocolMessage {
	String getName();
}
