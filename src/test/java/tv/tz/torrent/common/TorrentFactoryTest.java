/*
 * Builds torrents with TorrentFactory from zero-filled files in a temp directory and loads them
 * back from their encoded bytes. The first test checks what must survive that round trip:
 * infohash, file paths relative to the content's parent, sizes, piece count, announce list and the
 * hashing progress reported. The other two work on a loaded torrent, renaming files or marking one
 * ignored with a null name, and selecting files by path, which changes only the wanted size.
 */
package tv.tz.torrent.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TorrentFactoryTest {

	@TempDir
	File dir;

	@Test
	void aTorrentMadeFromTwoFilesLoadsBackWithTheSameInfohashAndFiles() throws Exception {
		File content = new File(dir, "Show");
		new File(content, "S1").mkdirs();
		File first = new File(content, "S1/e1.avi");
		File second = new File(content, "e2.avi");
		Files.write(first.toPath(), new byte[700000]);
		Files.write(second.toPath(), new byte[500000]);
		List<long[]> progress = new ArrayList<long[]>();

		ITorrent made = new TorrentFactory().create(content, Arrays.asList(first, second), new URI("test_url"), "me",
				(total, done) -> progress.add(new long[] { total, done }));
		ITorrent loaded = TorrentFactory.load(made.getEncoded(), false);

		assertEquals(made.getHexInfoHash(), loaded.getHexInfoHash());
		// The hex form is upper case, so it equals its own upper-cased copy.
		assertEquals(made.getHexInfoHash().toUpperCase(), loaded.getHexInfoHash());
		// Converting the hex form back gives the same raw bytes the made torrent reports.
		assertArrayEquals(made.getInfoHash(), Torrent.hexToByteArray(loaded.getHexInfoHash()));
		// Paths begin at the content directory's name, Show, and keep the order in which the files
		// were passed.
		assertEquals(Arrays.asList(new File("Show/S1/e1.avi").getPath(), new File("Show/e2.avi").getPath()),
				loaded.getFilenames());
		assertEquals(700000, loaded.getFiles().get(0).size);
		assertEquals(1200000, loaded.getTotalSize());
		// 1200000 bytes in 512 KiB pieces
		assertEquals(3, loaded.getPieceCount());
		// The tracker URI forms the first tier of the announce list.
		assertEquals(Collections.singletonList(new URI("test_url")), loaded.getAnnounceList().get(0));
		// the listener saw every byte hashed
		assertArrayEquals(new long[] { 1200000, 1200000 }, progress.get(progress.size() - 1));
	}

	@Test
	void renamingKeepsTheInfohashAndANullNameMarksTheFileIgnored() throws Exception {
		File single = new File(dir, "movie.avi");
		Files.write(single.toPath(), new byte[1000]);
		ITorrent torrent = TorrentFactory.load(
				new TorrentFactory().create(single, null, new URI("test_url"), null, null).getEncoded(), false);
		String infoHash = torrent.getHexInfoHash();

		// One name per file, in file order; the new name may add a directory level.
		torrent.renameFiles(Arrays.asList("Film/Film.avi"));
		assertEquals(Arrays.asList(new File("Film/Film.avi").getPath()), torrent.getFilenames());
		assertEquals(infoHash, torrent.getHexInfoHash());
		assertFalse(torrent.getFiles().get(0).isIgnored());

		// A null entry leaves the current name in place but flags the file ignored.
		torrent.renameFiles(Arrays.asList((String) null));
		assertTrue(torrent.getFiles().get(0).isIgnored());
		assertEquals(Arrays.asList(new File("Film/Film.avi").getPath()), torrent.getFilenames());
	}

	@Test
	void aSelectionIsMatchedByPathAndSetsTheWantedSize() throws Exception {
		File content = new File(dir, "pack");
		content.mkdirs();
		File a = new File(content, "a.bin");
		File b = new File(content, "b.bin");
		Files.write(a.toPath(), new byte[300]);
		Files.write(b.toPath(), new byte[200]);
		ITorrent torrent = TorrentFactory.load(new TorrentFactory()
				.create(content, Arrays.asList(a, b), new URI("test_url"), null, null).getEncoded(), false);
		assertTrue(torrent.getFiles().get(0).isWanted());

		// Size -1 plays no part in matching, since the selection is found by path; the equality
		// asserted next holds against the 200-byte file.
		Torrent.TorrentFile chosen = new Torrent.TorrentFile(new File("pack/b.bin"), -1);
		torrent.setSelectedFiles(Collections.singleton(chosen));

		assertEquals(chosen, torrent.getFiles().get(1));
		assertFalse(torrent.getFiles().get(0).isWanted());
		// getSize counts only wanted files (200), while getTotalSize still covers both, 300 + 200.
		assertEquals(200, torrent.getSize());
		assertEquals(500, torrent.getTotalSize());
	}
}
