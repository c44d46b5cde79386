/*
 * Callbacks through which TrackerClient reports state, piece, block, completion and traffic events
 * to the client, plus the executor that the tracker client runs its work on.
 */
package tv.tz.client.torrent;

import tv.tz.torrent.TorrentSubroutineScheduledThreadPoolExecutor;
import tv.tz.torrent.common.protocol.SharedTorrent;

public interface TorrentActivityListener {
  void updateActiveTorrentState(String infoHashHex);
  void torrentDownloadComplited(String infoHashHex);
  void pieceComplited(SharedTorrent torrent, int i);
  void updateTrafficAmount(String infoHashHex, long downloaded, long uploaded, boolean seeder);
  void blockComplited(SharedTorrent torrent);
  TorrentSubroutineScheduledThreadPoolExecutor getExecutor();
}
