/*
 * Callback TorrentFactory calls after each hashed piece with total and hashed bytes.
 */
package tv.tz.torrent.common;

/**
 * Progress of hashing local files into a new torrent, in bytes.
 */
public interface TorrentStateChangedListener {

	void torrentFileCasheInProgress(long total, long complited);
}
