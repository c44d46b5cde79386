/*
 * Moves a stopped one-file download through the real torrent client and checks where the bytes end
 * up. The test writes a 1000-byte film under a temporary old/<movies type name> folder, makes a
 * torrent of it, and starts a catalog context with the torrent client and its persistence beans.
 * It stores the film as a share, saves its torrent data, and registers a stopped download whose
 * parent is the old folder. It then calls TorrentClient.moveContent with the new root. The asserts
 * check that the same bytes sit under new/<type name>, that the old file is gone, and that the
 * download's parent folder points at the new place. The context is stopped in finally whatever the
 * outcome.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.client.persistance.ClientEntityObjectFactory;
import tv.tz.client.persistance.DownloadFileStateDao;
import tv.tz.client.persistance.DownloadInfoDao;
import tv.tz.client.persistance.TorrentDataDBDao;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.torrent.TorrentClientImpl;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tzf.anthology.data.Item;

/**
 * Job 9, moving the collection: a stopped one-file download is moved from the old collection's
 * type folder to the new one, as the offline catalog's move asks the torrent client for each
 * download. Lives here for AnthologyTestContext, which starts the local catalog as the client does.
 */
class CollectionMoveTest {

	@TempDir
	Path dir;

	@Test
	void aOneFileShareMovesToTheNewCollectionsTypeFolder() throws Exception {
		String movies = ContentTypeEnum.MOVIES.getName();
		File film = dir.resolve("old").resolve(movies).resolve("matrix.avi").toFile();
		film.getParentFile().mkdirs();
		byte[] bytes = new byte[1000];
		// A single non-zero byte at index 7 lets assertArrayEquals tell the carried content apart
		// from a freshly zero-filled file.
		bytes[7] = 7;
		Files.write(film.toPath(), bytes);
		// The created torrent is encoded and loaded back from those bytes, so the ITorrent used
		// below matches the encoded data saved under its info hash.
		ITorrent torrent = TorrentFactory.load(new TorrentFactory().create(film, null, new URI("test_url"), null, null).getEncoded(), false);

		AnnotationConfigApplicationContext catalog = AnthologyTestContext.start("move", List.of(), TorrentClientImpl.class,
				ClientTorrentFactoryWrapper.class, TorrentDataDBDao.class, ClientEntityObjectFactory.class,
				DownloadInfoDao.class, DownloadFileStateDao.class);
		try {
			Item share = AnthologyTestContext.storeFilm(catalog, "The Matrix", torrent);
			// Saves the encoded torrent keyed by its hex info hash, the same bytes the share was
			// built from.
			catalog.getBean(TorrentDataStorage.class).saveTorrentData(torrent.getHexInfoHash(), torrent.getEncoded());

			DownloadInfo download = new DownloadInfo();
			download.setId(1L);
			download.setShareId(share.getId());
			download.setParentFolder(film.getParent());
			download.setDownloadState(DownloadState.STOPPED);
			catalog.getBean(DownloadsModel.class).addDownloadInfo(download);

			// Only the new root is passed; the type folder under it must come from the client, as
			// the expected path below shows.
			catalog.getBean(TorrentClient.class).moveContent(dir.resolve("new").toFile(), download, true);

			File moved = dir.resolve("new").resolve(movies).resolve("matrix.avi").toFile();
			assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
			assertFalse(film.exists());
			// The asserts read the same DownloadInfo instance that was registered, so the move has
			// to update this object's parent folder itself.
			assertEquals(moved.getParent(), download.getParentFolder());
		} finally {
			AnthologyTestContext.stop(catalog);
		}
	}
}
