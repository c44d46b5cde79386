/*
 * Builds and caches the list of selectable files for each share behind a set of downloads.
 * getFiles returns at once with the shares already cached and queues uncached ones on a background
 * thread. That thread parses the share's torrent through the subclass hook getTorrent, stores the
 * result, and tells the downloads controller, so a later getFiles call picks it up.
 */
package tv.tz.client.model;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.IDownloadsController;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.TorrentFileRenamer;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;

public abstract class DownloadFileStorage {

	private final static Logger log = LoggerFactory.getLogger(DownloadFileStorage.class);


	@Inject
	private TorrentDataStorage torrentDataStorage;

	/**
	 * кэш файлов загрузок по идентификатору раздачи
	 */
	private Map<Long, List<ChoiseFile>> filesByShareId = new HashMap<Long, List<ChoiseFile>>();

	@Inject
	private IDownloadsController downloadsController;

	@Inject
	private ClientAnthologyModel clientAnthologyModel;

	/**
	 * A single thread, so torrents are parsed one at a time in submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Only cached shares contribute to this call: with shares A cached and B not, the result holds
	 * A's files and B is queued for a later call.
	 */
	public List<ChoiseFile> getFiles(List<DownloadInfo> downloads) {
		// Получаем список имен файлов для всех загрузок

		List<ChoiseFile> expandedFiles = new ArrayList<ChoiseFile>();

		for (DownloadInfo downloadInfo : downloads) {
			final Item share = clientAnthologyModel.getItems().getById(downloadInfo.getShareId());

			/* Проверка на наличие закэшированных имен файлов данной закачки */
			List<ChoiseFile> reference = filesByShareId.get(share.getId());
			if (reference != null) {
				expandedFiles.addAll(reference);
				continue;
			}

			// тяжелая операция - упаковываем в поток выполнения, для последующего получения
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Locks and re-checks, since repeated getFiles calls can queue the same share
					// several times before the first job finishes; the re-check avoids parsing it
					// twice.
					synchronized (filesByShareId) {
						try {
							List<ChoiseFile> weakReference = filesByShareId.get(share.getId());
							if (weakReference == null) {
								List<ChoiseFile> filenames = getFilenames(share);
								filesByShareId.put(share.getId(), filenames);
								// Signals the controller so the newly cached list is read on the
								// next getFiles call.
								downloadsController.downloadsModelChanged();
							}
						}
						catch (Exception e) {
							// On failure nothing is cached, so a later getFiles call queues the
							// share again.
							log.debug(e.getMessage(), e);
						}
					}

				}
			});

		}
		// Returns null rather than an empty list when nothing is cached yet.
		if (expandedFiles == null || expandedFiles.isEmpty()) {
			return null;
		}

		Collections.sort(expandedFiles, new Comparator<ChoiseFile>() {
			@Override
			public int compare(ChoiseFile o1, ChoiseFile o2) {
				return TorrentFileRenamer.comareNames(o1.getName(), o2.getName());
			}
		});

		return expandedFiles;
	}

	/**
	 * Список имен файлов для закачки
	 */
	private List<ChoiseFile> getFilenames(Item share) {
		List<ChoiseFile> files = new ArrayList<ChoiseFile>();

		byte[] torrentFile = torrentDataStorage.getTorrentByInfoHash(share.
				getProperty(ItemPropertyTypeEnum.INFOHASH.getId()).getValue());
		// With no stored torrent the empty list is returned and then cached, so the share is not
		// parsed again.
		if (torrentFile == null) {
			return files;
		}
		try {
			ITorrent torrent = getTorrent(torrentFile, share);

			// Counts only video files, whether ignored or not: for an ignored a.mkv, then b.txt,
			// then c.avi, b.txt and c.avi both get index 1.
			long fileIndex = 0;
			for (Torrent.TorrentFile file : torrent.getFiles()) {
				if (!file.isIgnored()) {
					files.add(new ChoiseFile(share.getId(), file, fileIndex));
				}
				if (Utils.isVideoFile(file.file.getPath())) {
					fileIndex++;
				}
			}
		}
		catch (Exception e) {
			// Files collected before the exception are still returned and cached.
			log.debug("{}", e);
			return files;
		}
		return files;
	}

	/**
	 * Subclass hook that turns raw torrent bytes into a parsed torrent for the given share.
	 */
	protected abstract ITorrent getTorrent(byte[] torrentFile, Item share) throws IOException, NoSuchAlgorithmException;
}
