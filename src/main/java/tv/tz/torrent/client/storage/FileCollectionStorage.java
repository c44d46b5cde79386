package tv.tz.torrent.client.storage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The files of a torrent seen as one run of bytes, each file at its offset. Reads and writes
 * that cross a file boundary are split between the files.
 */
public class FileCollectionStorage implements TorrentByteStorage {

	private static final Logger log = LoggerFactory.getLogger(FileCollectionStorage.class);

	private final List<FileStorage> files;
	private final long size;

	public FileCollectionStorage(List<FileStorage> files, long size) {
		this.files = files;
		this.size = size;
		log.debug("Initialized torrent byte storage on {} file(s) ({} total byte(s)).", files.size(), size);
	}

	public List<FileStorage> getFiles() {
		return files;
	}

	@Override
	public long size() {
		return size;
	}

	@Override
	public int read(ByteBuffer buffer, long offset) throws IOException {
		int requested = buffer.remaining();
		int bytes = 0;
		int end = buffer.limit();
		for (FileOffset fo : select(offset, requested)) {
			// Each file gets a window of the buffer as long as its part.
			buffer.limit(buffer.position() + (int) fo.length);
			bytes += fo.file.read(buffer, fo.offset);
		}
		buffer.limit(end);
		if (bytes < requested) {
			throw new IOException("Storage collection read underrun!");
		}
		return bytes;
	}

	@Override
	public int write(ByteBuffer buffer, long offset) throws IOException {
		int requested = buffer.remaining();
		int bytes = 0;
		int end = buffer.limit();
		for (FileOffset fo : select(offset, requested)) {
			buffer.limit(buffer.position() + (int) fo.length);
			bytes += fo.file.write(buffer, fo.offset);
		}
		buffer.limit(end);
		if (bytes < requested) {
			throw new IOException("Storage collection write underrun!");
		}
		return bytes;
	}

	/**
	 * The parts of the files covering length bytes at offset, in order.
	 */
	private List<FileOffset> select(long offset, long length) {
		if (offset + length > size) {
			throw new IllegalArgumentException("Buffer overrun (" + offset + " + " + length + " > " + size + ") !");
		}
		List<FileOffset> selected = new ArrayList<FileOffset>();
		long bytes = 0;
		for (FileStorage file : files) {
			if (bytes >= length) {
				break;
			}
			long fileEnd = file.getOffset() + file.size();
			if (fileEnd <= offset + bytes) {
				continue;
			}
			long position = offset + bytes - file.getOffset();
			long clength = Math.min(file.size() - position, length - bytes);
			selected.add(new FileOffset(file, position, clength));
			bytes += clength;
		}
		if (bytes < length) {
			throw new IllegalStateException("Buffer underrun (only got " + bytes + " out of " + length + " byte(s) requested)!");
		}
		return selected;
	}

	@Override
	public void open() throws IOException {
		for (FileStorage file : files) {
			file.open();
		}
	}

	@Override
	public void close() throws IOException {
		for (FileStorage file : files) {
			file.close();
		}
	}

	@Override
	public void finish() throws IOException {
		for (FileStorage file : files) {
			file.finish();
		}
	}

	@Override
	public void setSeeder(boolean complete) {
		for (FileStorage file : files) {
			file.setSeeder(complete);
		}
	}

	/**
	 * Offset in the torrent's data of the file with the given relative path.
	 */
	@Override
	public long getFileOffset(String name) {
		File wanted = new File(name);
		for (FileStorage file : files) {
			if (file.getTorrentFile() != null && file.getTorrentFile().file.equals(wanted)) {
				return file.getOffset();
			}
		}
		throw new IllegalArgumentException("No file " + name + " in torrent storage");
	}

	@Override
	public void updateParentFolder(String newParent) throws Exception {
		for (FileStorage file : files) {
			file.updateParentFolder(newParent);
		}
	}

	/**
	 * The storage of the file with the given relative path, or null.
	 */
	@Override
	public FileStorage getFileSorage(File outfile) {
		for (FileStorage file : files) {
			if (file.getTorrentFile() != null && file.getTorrentFile().file.equals(outfile)) {
				return file;
			}
		}
		return null;
	}

	private static class FileOffset {
		final FileStorage file;
		final long offset;
		final long length;

		FileOffset(FileStorage file, long offset, long length) {
			this.file = file;
			this.offset = offset;
			this.length = length;
		}
	}
}
