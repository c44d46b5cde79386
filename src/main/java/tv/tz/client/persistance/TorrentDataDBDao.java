/*
 * Stores torrent data as files named by infohash in the directory the resource manager returns for
 * TORRENT_FILE. Each method looks that directory up again on every call, so no state is kept
 * between calls. Write errors are logged rather than thrown, except an IOException from close. A
 * file that fails to read is deleted, so later lookups for that hash return null.
 */
package tv.tz.client.persistance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.PlatformProvider;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.util.Utils;

@Named
@Singleton
public class TorrentDataDBDao implements TorrentDataStorage {

	private static final Logger log = LoggerFactory.getLogger(TorrentDataDBDao.class);

	@Override
	public void saveTorrentData(String infohash, byte[] torrent) throws IOException {
		log.debug("writing torrent data file for {} started", infohash);
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		File fileResource = resourceManager.getFileResource(ResourceEnum.TORRENT_FILE);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileResource.getPath() + File.separator
					+ infohash);
			fos.write(torrent);
			fos.flush();
			log.debug("torrent data file for {} has written", infohash);
		} catch (Exception e) {
			log.warn("Unable to write TorrentData:", e);
		} finally {
			if (fos != null){
				fos.close();
			}
		}
	};

	@Override
	@Transactional(readOnly = true)
	public byte[] getTorrentByInfoHash(String infoHash) {
		byte[] data = null;
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		File fileResource = resourceManager.getFileResource(ResourceEnum.TORRENT_FILE);
		File torrentData = new File(fileResource.getPath() + File.separator
				+ infoHash);
		if (torrentData.exists()) {
			try {
				data = Utils.readFile(torrentData);
			} catch (Throwable t) {
				log.warn("Unable to read TorrentData:", t);
				torrentData.delete();
				data = null;
			}
		}
		return data;
	}

	@Override
	public void deleteByInfoHash(String infoHash) {
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		File fileResource = resourceManager.getFileResource(ResourceEnum.TORRENT_FILE);
		// File(parent, child) resolves to the same path that the other two methods build by
		// joining with File.separator.
		File torrentData = new File(fileResource, infoHash);
		if (torrentData.exists()) {
			// deleteQuietly reports failure by returning false instead of throwing; the new
			// Exception is there only to put the current stack trace into the log.
			if (!FileUtils.deleteQuietly(torrentData)) {
				log.error("Can't remove torrent file " + infoHash, new Exception());
			} else {
				log.info("Torrent file {} removed", infoHash);
			}
		}
	}

}
