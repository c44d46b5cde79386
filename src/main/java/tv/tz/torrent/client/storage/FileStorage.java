/*
 * Reads and writes one file's slice of a torrent's bytes through a FileChannel on the target path,
 * with open() and close() bracketing all I/O. The channel is opened lazily: open() skips a file
 * that is neither wanted nor present, read() then fills zeros, and the first write() to a wanted
 * file creates it. The seeder flag picks read-only or read-write mode, and finish() and
 * updateParentFolder() reopen an open channel in place. Every method that touches the channel or
 * the flags is synchronized on the instance.
 */
package tv.tz.torrent.client.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.client.TorrentStoppedException;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.common.Torrent.TorrentFile;

/**
 * One file of a torrent's data, written under its final name. A downloading file is opened
 * read-write at its full length; a seeding one is opened read-only. A file that is unwanted or
 * ignored is not created: reads of it while it is absent give zeros, and writes to it are
 * dropped. Between close() and the next open() every read and write throws
 * TorrentStoppedException.
 */
public class FileStorage implements TorrentByteStorage {

	private static final Logger log = LoggerFactory.getLogger(FileStorage.class);

	private File target;
	private final long offset;
	private final long size;
	private boolean seeder;
	private boolean wanted = true;
	private TorrentFile torrentFile;
	protected Torrent torrent;

	private RandomAccessFile raf;
	private FileChannel channel;
	/**
	 * Set by open() even when no channel gets opened, so the stopped check in read and write rests
	 * on this flag, not on channel.
	 */
	private boolean opened;

	public FileStorage(File file, long size, boolean seeder) {
		this(file, 0, size, seeder);
	}

	public FileStorage(File file, long size, boolean seeder, Torrent torrent) {
		this(file, 0, size, seeder);
		this.torrent = torrent;
	}

	/**
	 * @param offset where this file starts in the torrent's data.
	 */
	public FileStorage(File file, long offset, long size, boolean seeder) {
		this.target = file;
		this.offset = offset;
		this.size = size;
		this.seeder = seeder;
	}

	public void setTorrentFile(TorrentFile torrentFile) {
		this.torrentFile = torrentFile;
	}

	public TorrentFile getTorrentFile() {
		return torrentFile;
	}

	public synchronized void setWanted(boolean wanted) {
		this.wanted = wanted;
	}

	@Override
	public synchronized void setSeeder(boolean seeder) {
		this.seeder = seeder;
	}

	public File getFile() {
		return target;
	}

	public long getOffset() {
		return offset;
	}

	@Override
	public long size() {
		return size;
	}

	/**
	 * True when the file should exist on disk: wanted here and not ignored by its TorrentFile;
	 * without a TorrentFile only the wanted flag counts.
	 */
	private boolean isCreated() {
		return wanted && (torrentFile == null || !torrentFile.isIgnored());
	}

	private void openChannel() throws IOException {
		if (seeder) {
			raf = new RandomAccessFile(target, "r");
		} else {
			// A read-write open creates the file, so missing parent folders are made first; the
			// absolute path gives a parent even for a bare name.
			target.getAbsoluteFile().getParentFile().mkdirs();
			raf = new RandomAccessFile(target, "rw");
			// Grows or truncates the file to the exact size, so a positional write anywhere in
			// range lands inside it.
			if (raf.length() != size) {
				raf.setLength(size);
			}
		}
		channel = raf.getChannel();
		log.debug("Opened {} ({})", target, seeder ? "r" : "rw");
	}

	private void closeChannel() throws IOException {
		if (channel != null) {
			channel.close();
			raf.close();
			channel = null;
			raf = null;
		}
	}

	@Override
	public synchronized void open() throws IOException {
		opened = true;
		// A file that already has a channel is left as is; an unwanted file that exists on disk is
		// still opened so its bytes can be read.
		if (channel != null || (!isCreated() && !target.exists())) {
			return;
		}
		openChannel();
	}

	@Override
	public synchronized void close() throws IOException {
		opened = false;
		closeChannel();
	}

	@Override
	public synchronized int read(ByteBuffer buffer, long offset) throws IOException {
		if (!opened) {
			throw new TorrentStoppedException();
		}
		// No channel means the file was never created: the whole remaining buffer is filled with
		// zeros and counted as read.
		if (channel == null) {
			int n = buffer.remaining();
			buffer.put(new byte[n]);
			return n;
		}
		int total = 0;
		// Positional reads may come back short, so this loops; at end of file it stops and reports
		// fewer bytes than asked.
		while (buffer.hasRemaining()) {
			int n = channel.read(buffer, offset + total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	@Override
	public synchronized int write(ByteBuffer buffer, long offset) throws IOException {
		if (!opened) {
			throw new TorrentStoppedException();
		}
		int n = buffer.remaining();
		// Unwanted data is consumed and reported as written, so callers see a full write.
		if (!isCreated()) {
			buffer.position(buffer.limit());
			return n;
		}
		if (channel == null) {
			openChannel();
		}
		int total = 0;
		while (buffer.hasRemaining()) {
			total += channel.write(buffer, offset + total);
		}
		return total;
	}

	/**
	 * The file is complete: from now on it is opened read-only.
	 */
	@Override
	public synchronized void finish() throws IOException {
		seeder = true;
		// An open read-write channel is swapped for a read-only one; a closed one picks up the
		// mode at the next open().
		if (channel != null) {
			closeChannel();
			openChannel();
		}
	}

	@Override
	public long getFileOffset(String name) {
		return 0;
	}

	/**
	 * Moves the target to newParent, keeping the file's relative path.
	 */
	@Override
	public synchronized void updateParentFolder(String newParent) throws Exception {
		// The TorrentFile path keeps its folders, e.g. Show/ep1.mkv with newParent /data gives
		// /data/Show/ep1.mkv; without one only the bare name is kept. Only the path changes here,
		// and a read-write reopen creates the file at the new path if it is absent.
		String relative = torrentFile != null ? torrentFile.file.getPath() : target.getName();
		boolean wasOpen = channel != null;
		closeChannel();
		target = new File(newParent, relative);
		if (wasOpen) {
			openChannel();
		}
	}

	@Override
	public FileStorage getFileSorage(File outfile) {
		return this;
	}

	@Override
	public String toString() {
		return target + " [" + offset + "+" + size + "]";
	}
}
