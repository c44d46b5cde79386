/*
 * Declares two callbacks: one returns a DownloadPriorityConfig for a SharedTorrent, the other
 * receives a torrent and a DownloadRange.
 */
package tv.tz.torrent.client;

import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.stream.DownloadPriorityConfig;
import tv.tz.torrent.stream.DownloadRange;

public interface TorrentPriorityDownloadConfig {

    public DownloadPriorityConfig getDownloadPriorityConfig(SharedTorrent torrent);
    
    public void prioritizedRangeDownloaded(SharedTorrent torrent, DownloadRange range);
}
