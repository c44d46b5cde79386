/*
 * Holds one scheduled executor with two core threads; getExecutor returns null until initInternal
 * runs.
 */
package tv.tz.torrent;

public class AbstractTorrentClientService {
    private TorrentSubroutineScheduledThreadPoolExecutor executor;

    public void initInternal() {
        executor = new TorrentSubroutineScheduledThreadPoolExecutor(2);
    }

    public TorrentSubroutineScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }
}
