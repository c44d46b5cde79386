package tv.tz.torrent.client.storage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Torrent byte data abstract storage.
 *
 * <p>
 * Torrent byte data storage is abstracted by implementations of this
 * interface. Torrent data may be stored in a single underlying file or in
 * multiple ones, but all implementations present a unified byte storage
 * interface.
 * </p>
 *
 * <p>
 * Torrent byte storage offers methods to read from and write to the underlying
 * byte storage at given offsets.
 * </p>
 *
 */
public interface TorrentByteStorage {

	/**
	 * Get the total size of this torrent byte storage.
	 */
	public long size();

	/**
	 * Read bytes from the given offset into this storage into the given
	 * byte buffer.
	 *
	 * @param buffer The byte buffer to read into.
	 * @param offset The offset to start reading into the buffer.
	 * @throws IOException On read problem.
	 */
	public int read(ByteBuffer buffer, long offset) throws IOException;

	/**
	 * Write bytes from the given buffer into this storage at given offset.
	 *
	 * @param buffer The source byte buffer
	 * @param offset The offset in storage to start writing to.
	 * @throws IOException On write problem.
	 */
	public int write(ByteBuffer buffer, long offset) throws IOException;

	/** Open the dedicated channels for this storage.
	 *
	 * @throws IOException If one of the underlying storage could not be opened.
	 */
	public void open() throws IOException;

	/**
	 * Close the dedicated channels for this storage.
	 *
	 * @throws IOException If one of the underlying storage could not be
	 * closed.
	 */
	public void close() throws IOException;

	/**
	 * Finish using this storage.
	 *
	 * @throws IOException If one of the underlying storage could not be
	 * finished.
	 */
	public void finish() throws IOException;

	/**
	 * Byte offset of the named file within this storage. The single-file implementation answers 0
	 * for any name.
	 */
	public long getFileOffset(String name);

	/**
	 * Declared to throw any Exception, not only IOException, so callers must handle the broader
	 * type.
	 */
	public void updateParentFolder(String newParent) throws Exception;

	/**
	 * Returns the file storage for the given file. The single-file implementation ignores the
	 * argument.
	 */
	public FileStorage getFileSorage(File outfile);

	/**
	 * The single-file implementation passes the flag straight to its underlying file storage.
	 */
	public void setSeeder(boolean complete);

}
