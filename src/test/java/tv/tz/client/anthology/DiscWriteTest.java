/*
 * Drives the offline catalog's disc-writing and download-start flows by firing events on the
 * context's EventDispatcher, using real files under a temporary directory. The first test
 * registers two completed downloads through the download helper. It then fires add-to-disk, a file
 * choice that keeps only the second episode, and the write with label TEST1 and kind CD700. It
 * waits on a final plain AppEvent before checking the recorded size and the copied bytes.
 * user.home is redirected so the disc folder falls inside the temporary directory, and it is
 * restored in finally. The second test confirms the file choice for a film that has no download
 * and expects a StartDownloadEvent with no selected directory.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.client.OfflineCatalogController;
import tv.tz.client.event.AddContentToDiskEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.ChangeWrittenContent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.EventStartDownloadRest;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.client.event.WriteToDiskEvent;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.ModelForWritingToDisk;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.DatalStorageEnum;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tzf.anthology.data.Item;

/**
 * Job 9, writing to disc: two shares of the collection, one a folder with a sub-folder, are queued,
 * the folder's files are chosen without one of them, and the rest is written by
 * OfflineCatalogController's handlers; on Linux the "disc" is a folder named by the disc's label in
 * the client's data folder.
 */
class DiscWriteTest {

	@TempDir
	Path dir;

	@Test
	void theChosenFilesOfTheQueuedSharesLandInTheLabelsFolder() throws Exception {
		File movies = dir.resolve("catalog").resolve("movies").toFile();
		// Each file gets its own size and marker byte (film 1003 bytes, e0 1005, e1 1007), so a
		// copy can only match its own source.
		File film = file(new File(movies, "film.avi"), 3);
		File series = new File(movies, "Сериал");
		List<File> episodes = List.of(file(new File(series, "e0.avi"), 5), file(new File(series, "сезон 1/e1.avi"), 7));
		// Kept so the finally block can restore the property for later tests in the same JVM.
		String userHome = System.getProperty("user.home");
		// the platform reads the user's data folder from user.home on every call
		System.setProperty("user.home", dir.resolve("home").toString());
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("disc", List.of(), OfflineCatalogController.class,
				ModelForWritingToDisk.class, Model.class, CatalogModel.class);
		try {
			ctx.getBean(OfflineCatalogController.class).init(ctx.getBean(Model.class).getOfflineCatalog());
			// Both downloads get the movies folder as parent: the film's torrent covers film.avi,
			// and the series torrent covers the Сериал folder with its two episodes.
			Long filmShare = download(ctx, 1L, "Фильм", new TorrentFactory().create(film, null, new URI("test_url"), null, null), movies);
			Long seriesShare = download(ctx, 2L, "Сериал", new TorrentFactory().create(series, episodes, new URI("test_url"), null, null), movies);

			// the share popup's "Записать на диск", then "Запись" on the page with disc name and kind
			EventDispatcher dispatcher = ctx.getBean(EventDispatcher.class);
			// the dispatcher's one thread runs all of an event's listeners (in no fixed order) before
			// the next event's, so a plain event fired last is heard after the write
			CountDownLatch written = new CountDownLatch(1);
			dispatcher.addListener(AppEvent.class, event -> written.countDown());
			dispatcher.fireEvent(new AddContentToDiskEvent(this, null, List.of(filmShare, seriesShare)));
			// the files dialog's "Подтвердить" (MainView.showChoiceFilesForDisk) with the first episode left out
			MultiValueHashMap<Long, File> chosen = new MultiValueHashMap<Long, File>();
			// The chosen path is relative to the movies folder, Сериал/сезон 1/e1.avi, the same
			// form the expected disc paths are built from below.
			chosen.put(seriesShare, movies.toPath().relativize(episodes.get(1).toPath()).toFile());
			// The size passed is that one episode's length, 1007 bytes, which the size assert
			// expects back for the series share.
			dispatcher.fireEvent(new ChangeWrittenContent(this, seriesShare, chosen, episodes.get(1).length()));
			dispatcher.fireEvent(new WriteToDiskEvent(this, "TEST1", DatalStorageEnum.CD700));
			dispatcher.fireEvent(new AppEvent(this));
			// Waits at most ten seconds, so a dispatcher that never reaches the last event fails
			// the test instead of hanging it.
			assertTrue(written.await(10, TimeUnit.SECONDS));

			// the page's total sums these sizes
			assertEquals(episodes.get(1).length(), ctx.getBean(ModelForWritingToDisk.class).getMap().get(seriesShare).getSize());
			// The expected layout under the redirected home is .tzclient/disc/<label>.
			Path disc = dir.resolve("home/.tzclient/disc/TEST1");
			assertFalse(Files.exists(disc.resolve("Сериал/e0.avi")), "the episode left out is on the disc");
			for (File source : List.of(film, episodes.get(1))) {
				// Copies keep their path relative to the movies folder, so film.avi lands at the
				// disc root and e1.avi under Сериал/сезон 1.
				Path copy = disc.resolve(movies.toPath().relativize(source.toPath()));
				assertTrue(Files.isRegularFile(copy), copy + " is not on the disc");
				assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy));
			}
		} finally {
			AnthologyTestContext.stop(ctx);
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void confirmingTheFilesOfAFilmNotYetDownloadedStartsItsDownloadInTheDefaultFolder() throws Exception {
		File film = file(dir.resolve("film.avi").toFile(), 1);
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("download", List.of(), OfflineCatalogController.class,
				Model.class, CatalogModel.class);
		try {
			ctx.getBean(OfflineCatalogController.class).init(ctx.getBean(Model.class).getOfflineCatalog());
			Item share = AnthologyTestContext.storeFilm(ctx, "Фильм", new TorrentFactory().create(film, null, new URI("test_url"), null, null));
			EventDispatcher dispatcher = ctx.getBean(EventDispatcher.class);
			BlockingQueue<StartDownloadEvent> started = new LinkedBlockingQueue<>();
			dispatcher.addListener(StartDownloadEvent.class, e -> started.add((StartDownloadEvent) e));

			// the files dialog's "Подтвердить" (ChoiceFilesToDownload) names no folder; none is known for the film
			MultiValueHashMap<Long, File> chosen = new MultiValueHashMap<Long, File>();
			// The file is named by its bare name only, with no folder part, just as the dialog
			// passes it.
			chosen.put(share.getId(), new File(film.getName()));
			dispatcher.fireEvent(new EventStartDownloadRest(this,
					ctx.getBean(ClientAnthologyModel.class).buildMiniAnthologyModel(share.getId()), chosen, film.length()));

			// poll returns null after five seconds without an event, and the next assert reports
			// that as a download that did not start.
			StartDownloadEvent download = started.poll(5, TimeUnit.SECONDS);
			assertNotNull(download, "the download did not start");
			assertEquals(share.getId(), download.getContentDetails().getCurrentShareId());
			// The event carries no folder, which leaves the choice of folder to the default.
			assertNull(download.getSelectedDirectory());
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}

	/**
	 * Creates the parent folders, then writes 1000 + fill zero bytes with the value fill at index
	 * fill; fill 5 gives 1005 bytes with a 5 at index 5. Returns the same File so calls can be
	 * nested in lists.
	 */
	private static File file(File file, int fill) throws Exception {
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[1000 + fill];
		bytes[fill] = (byte) fill;
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** A completed download of the torrent's files, as DownloadsController keeps it; returns its share's id. */
	private static Long download(AnnotationConfigApplicationContext ctx, Long id, String name, ITorrent torrent, File parent) {
		Item share = AnthologyTestContext.storeFilm(ctx, name, torrent);
		DownloadInfo download = new DownloadInfo();
		download.setId(id);
		download.setShareId(share.getId());
		// The parent is the folder that holds the torrent's top entry, here the movies folder for
		// both shares.
		download.setParentFolder(parent.getPath());
		// Every file of the torrent is marked CHOSEN, so the whole share counts as selected until
		// a file choice narrows it.
		for (String fileName : torrent.getFilenames()) {
			download.getSelectedFiles().add(new DownloadFileState(id, fileName, FileStateEnum.CHOSEN));
		}
		ctx.getBean(DownloadsModel.class).addDownloadInfo(download);
		return share.getId();
	}
}
