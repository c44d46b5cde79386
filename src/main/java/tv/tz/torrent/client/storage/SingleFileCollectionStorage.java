/*
 * Adapts one FileStorage to the TorrentByteStorage interface. Reads and writes go straight to that
 * file at the same offset. They throw IOException when fewer bytes move than the buffer had
 * remaining. Open, close, finish, the seeder flag and parent-folder changes are passed through
 * unchanged. The size given at construction is reported as-is and is never compared with the file.
 */
package tv.tz.torrent.client.storage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-file torrent byte data storage.
 *
 * <p>
 * This implementation of the TorrentByteStorage delegates all reads, writes
 * and lifecycle operations to a single underlying file storage.
 * </p>
 *
 */
public class SingleFileCollectionStorage implements TorrentByteStorage {

	private static final Logger log = LoggerFactory.getLogger(SingleFileCollectionStorage.class);

	private final FileStorage file;
	protected final long size;

	public SingleFileCollectionStorage(FileStorage file, long size) {
		this.file = file;
		this.size = size;
		if (log.isDebugEnabled()) {
			log.debug("Initialized torrent byte storage on {} file(s) ({} total byte(s)).",
					file.size(), size);
		}
	}

	@Override
	public long size() {
		return this.size;
	}

	@Override
	public int read(ByteBuffer buffer, long offset) throws IOException {
		// The remaining count is taken before the call, so the check is against what the caller
		// asked for. For example, 16384 requested and 10000 returned throws an underrun.
		int requested = buffer.remaining();
		int bytes = file.read(buffer, offset);
		if (bytes < requested) {
			throw new IOException("Storage collection read underrun!");
		}
		return bytes;
	}

	@Override
	public int write(ByteBuffer buffer, long offset) throws IOException {
		// Same rule as read: a partial write is reported as an error instead of returning a short
		// count.
		int requested = buffer.remaining();
		int bytes = file.write(buffer, offset);
		if (bytes < requested) {
			throw new IOException("Storage collection write underrun!");
		}
		return bytes;
	}

	@Override
	public void open() throws IOException {
		file.open();
	}

	@Override
	public void close() throws IOException {
		file.close();
	}

	@Override
	public void finish() throws IOException {
		file.finish();
	}

	@Override
	public void setSeeder(boolean complete) {
		file.setSeeder(complete);
	}

	protected static class FileOffset {

		public final FileStorage file;
		public final long offset;
		public final long length;

		FileOffset(FileStorage file, long offset, long length) {
			this.file = file;
			this.offset = offset;
			this.length = length;
		}
	}

	@Override
	public long getFileOffset(String name) {
		// Returns 0 for any name.
		return 0;
	}

	public FileStorage getFile() {
		return file;
	}

	@Override
	public void updateParentFolder(String newParent) throws Exception {
		file.updateParentFolder(newParent);
	}

	@Override
	public FileStorage getFileSorage(File outfile) {
		// Returns the single backing file, whatever outfile is passed.
		return file;
	}

}
