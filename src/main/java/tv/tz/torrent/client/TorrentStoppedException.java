/*
 * An IOException thrown when an operation is refused because the torrent is stopped; its message
 * is fixed.
 */
package tv.tz.torrent.client;

import java.io.IOException;

public class TorrentStoppedException extends IOException {

    private static final long serialVersionUID = -7809469926459671200L;

    public TorrentStoppedException() {
        super("Torrent is stopped");
    }

}
