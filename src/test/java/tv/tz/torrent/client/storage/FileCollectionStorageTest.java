/*
 * Tests FileCollectionStorage, which spreads one 35-byte range over three FileStorage files laid
 * end to end at offsets 0, 10 and 15. A read or write at a collection offset is split across every
 * file it overlaps. The tests check the bytes that land on disk, an unwanted file that is skipped,
 * and the cycle of open, write, finish, close and reopen.
 */
package tv.tz.torrent.client.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.torrent.client.TorrentStoppedException;
import tv.tz.torrent.common.Torrent.TorrentFile;

public class FileCollectionStorageTest {

	@TempDir
	File dir;

	private FileStorage first;
	private FileStorage second;
	private FileStorage third;
	private FileCollectionStorage storage;

	private FileStorage file(String name, long offset, long size) {
		// Each file is given its own offset and size within the whole range, and a torrent file
		// entry carrying its relative name.
		FileStorage file = new FileStorage(new File(dir, name), offset, size, false);
		file.setTorrentFile(new TorrentFile(new File(name), size));
		return file;
	}

	@BeforeEach
	void create() {
		first = file("d/one", 0, 10);
		second = file("d/two", 10, 5);
		third = file("d/three", 15, 20);
		// 35 is the sum of the file sizes, 10 + 5 + 20.
		storage = new FileCollectionStorage(Arrays.asList(first, second, third), 35);
	}

	/**
	 * Byte i holds from + i, so any slice shows which storage offset it came from.
	 */
	private static byte[] bytes(int from, int count) {
		byte[] b = new byte[count];
		for (int i = 0; i < count; i++) {
			b[i] = (byte) (from + i);
		}
		return b;
	}

	@Test
	void aWriteAcrossFilesLandsInEachAtItsPlace() throws Exception {
		storage.open();
		// files are created under their final names at their full length
		assertEquals(20, new File(dir, "d/three").length());

		// Ten bytes at offset 8 cover 8 to 17: two land at the end of one, five fill all of two,
		// and three start three.
		storage.write(ByteBuffer.wrap(bytes(8, 10)), 8);
		ByteBuffer back = ByteBuffer.allocate(10);
		storage.read(back, 8);
		storage.close();

		assertArrayEquals(bytes(8, 10), back.array());
		assertArrayEquals(bytes(8, 2), Arrays.copyOfRange(Files.readAllBytes(new File(dir, "d/one").toPath()), 8, 10));
		assertArrayEquals(bytes(10, 5), Files.readAllBytes(new File(dir, "d/two").toPath()));
		assertArrayEquals(bytes(15, 3), Arrays.copyOfRange(Files.readAllBytes(new File(dir, "d/three").toPath()), 0, 3));
		// Offsets and lookups are keyed by the relative path, which new File().getPath() renders
		// with the platform separator.
		assertEquals(10, storage.getFileOffset(new File("d/two").getPath()));
		assertEquals(second, storage.getFileSorage(new File("d/two")));
	}

	@Test
	void anUnwantedFileIsNotCreatedItsWritesAreDroppedAndItReadsAsZeros() throws Exception {
		second.setWanted(false);
		storage.open();
		// After this write, offset k holds k + 1, so the five bytes of the unwanted file are
		// dropped and three reads back 16 to 35.
		storage.write(ByteBuffer.wrap(bytes(1, 35)), 0);
		ByteBuffer back = ByteBuffer.allocate(35);
		storage.read(back, 0);
		storage.close();

		assertFalse(new File(dir, "d/two").exists());
		assertArrayEquals(bytes(1, 10), Arrays.copyOfRange(back.array(), 0, 10));
		assertArrayEquals(new byte[5], Arrays.copyOfRange(back.array(), 10, 15));
		assertArrayEquals(bytes(16, 20), Arrays.copyOfRange(back.array(), 15, 35));
	}

	@Test
	void aSeedingStorageIsReadOnlyAndAClosedOneIsStopped() throws Exception {
		storage.open();
		storage.write(ByteBuffer.wrap(bytes(1, 35)), 0);
		// After finish the storage only reads, so a write fails at the file channel.
		storage.finish();
		assertThrows(java.nio.channels.NonWritableChannelException.class,
				() -> storage.write(ByteBuffer.wrap(bytes(1, 35)), 0));
		storage.close();

		// Once closed, reads and writes both report a stopped torrent rather than an I/O error.
		assertThrows(TorrentStoppedException.class, () -> storage.read(ByteBuffer.allocate(5), 0));
		assertThrows(TorrentStoppedException.class, () -> storage.write(ByteBuffer.allocate(5), 0));
		// Reopening after finish must find the earlier data intact on disk.
		storage.open();
		ByteBuffer back = ByteBuffer.allocate(35);
		storage.read(back, 0);
		storage.close();
		assertArrayEquals(bytes(1, 35), back.array());
	}
}
