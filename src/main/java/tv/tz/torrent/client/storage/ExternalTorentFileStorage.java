/*
 * A FileStorage that encrypts bytes before writing them and decrypts them after reading, through
 * Piece.encrypt and Piece.decrypt. When a torrent is set, it also records one hash of the
 * encrypted bytes per piece index. Both directions reuse the caller's buffer. Its backing array is
 * rewritten in place and the position is left at 0, so the buffer must be array-backed.
 */
package tv.tz.torrent.client.storage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.client.Piece;
import tv.tz.torrent.client.SharedTorrentImpl;
import tv.tz.torrent.common.Torrent;

public class ExternalTorentFileStorage extends FileStorage {
	private static final Logger log = LoggerFactory.getLogger(SharedTorrentImpl.class);
	/**
	 * Maps a piece index to the hash of that piece's encrypted bytes. Write always replaces the
	 * entry, while read only fills it when it is missing.
	 */
	private Map<Integer, byte[]> encripedHash = new HashMap<>();

	public ExternalTorentFileStorage(File file, long size, boolean isParentFoolder) throws IOException {
		super(file, size, isParentFoolder);
	}

	public ExternalTorentFileStorage(File file, long size, boolean isParentFoolder, Torrent torrent)
			throws IOException {
		super(file, size, isParentFoolder, torrent);
	}

	public ExternalTorentFileStorage(File file, long offset, long size, boolean isParentFoolder) throws IOException {
		super(file, offset, size, isParentFoolder);
	}

	@Override
	public int write(ByteBuffer buffer, long offset) throws IOException {
		try {
			byte[] bytes = new byte[buffer.remaining()];
			Piece.encrypt(buffer.array(), 0, bytes, 0, bytes.length);
			if (torrent != null) {
				// The piece index comes from the byte offset. For example, with a piece length of
				// 262144, offset 524288 gives piece 2.
				int pieceI = (int) (offset / torrent.getPieceLength());
				log.debug("write piece {}", pieceI);
				byte[] hash = Torrent.hash(bytes);
				encripedHash.put(pieceI, hash);
			}
			// The encrypted bytes overwrite the caller's plaintext from index 0. The final rewind
			// lets super.write see the whole buffer again.
			buffer.rewind();
			buffer.put(bytes);
			buffer.rewind();
			return super.write(buffer, offset);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read(ByteBuffer buffer, long offset) throws IOException {
		try {
			int rewind = super.read(buffer, offset);
			if (torrent != null) {
				int pieceI = (int) (offset / torrent.getPieceLength());
				if (!encripedHash.containsKey(pieceI)) {
					// The hash is taken before decryption, over the array from index 0 to limit,
					// so it covers the bytes as stored.
					byte[] endHash = Torrent.hash(buffer.array(), 0, buffer.limit());
					encripedHash.put(pieceI, endHash);
				}
			}

			// The bytes are decrypted in place, and the position ends at 0.
			buffer.rewind();
			byte[] arr = new byte[buffer.remaining()];
			Piece.decrypt(buffer.array(), 0, arr, 0, arr.length);
			buffer.rewind();
			buffer.put(arr);
			buffer.rewind();
			return rewind;

		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Returns the live map, so later reads and writes show up in it.
	 */
	public Map<Integer, byte[]> getEncripedHash() {
		return encripedHash;
	}

}
