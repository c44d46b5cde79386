/*
 * Exposes one shared torrent with its info hash in hex and byte form and its metadata.
 */
package tv.tz.torrent;

import tv.tz.torrent.client.ITorrentInfo;
import tv.tz.torrent.common.protocol.SharedTorrent;

public interface SharedTorrentConterner {
    SharedTorrent getTorrent();

    String getHexInfoHash();

    byte[] getInfoHash();

    ITorrentInfo getTorrentInfo();
}
