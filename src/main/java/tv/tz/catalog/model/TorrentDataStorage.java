/*
 * Contract for saving, fetching and deleting torrent data bytes keyed by an info hash.
 */
package tv.tz.catalog.model;

import java.io.IOException;

public interface TorrentDataStorage {
    public void saveTorrentData(String infoHash, byte[] data) throws IOException;
    public byte[] getTorrentByInfoHash(String infoHash);
    public void deleteByInfoHash(String infoHash);
}
