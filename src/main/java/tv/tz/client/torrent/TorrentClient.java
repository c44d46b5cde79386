/*
 * Operations the application needs from a torrent client: creating and removing torrents and their
 * files, moving content, counting torrents, peers and transfer speeds, resuming uploads, syncing
 * download state, and building a playback URL that starts at a byte offset.
 */
package tv.tz.client.torrent;

import java.io.File;
import java.util.List;

import tv.tz.catalog.content.RawData;
import tv.tz.client.model.DownloadInfo;

public interface TorrentClient {

	void removeTorrentFiles(final DownloadInfo info) throws Exception;

	void createTorrentForAnounse(DownloadInfo info, RawData rawData, File localRawData, String defaulTrackerUrl, boolean big);

	List<String> getAllFileNames(final DownloadInfo info) throws Exception;

	void resumeUploading();

	int countLeechTorrents();

	int countSeedTorrents();

	int countConnectedPeers();

  int countConnectedPeersNotCache();

  long countUploadSpeed();
  long countDownloadSpeed();

  void init();

	void moveContent(File targetDir, DownloadInfo downloadInfo, boolean removeSource) throws Exception;

	void synchonizeDownloadingState();

  String getUrlForPlaying(DownloadInfo downloadingContent, long offset);
}
