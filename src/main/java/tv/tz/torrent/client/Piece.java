package tv.tz.torrent.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.client.storage.TorrentByteStorage;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.BufferPool;

/**
 * A piece of a torrent: its place in the storage, its SHA-1 hash and how many peers have it.
 * Received blocks are collected in memory; the block that completes the piece gets the piece hashed
 * and, if the hash matches, written to the storage.
 */
public class Piece implements Comparable<Piece> {

	private static final Logger log = LoggerFactory.getLogger(Piece.class);

	/** Key of the symmetric transform used by encrypt and decrypt. */
	private static final byte[] KEY = "tv.tz.torrent.client.Piece".getBytes();

	private final TorrentByteStorage bucket;
	private final int index;
	private final long offset;
	private final long length;
	private final byte[] hash;

	private volatile boolean valid;
	private volatile boolean wanted = true;
	private int seen;
	private byte[] data;
	private BitSet received;

	public Piece(TorrentByteStorage bucket, int index, long offset, long length, byte[] hash, boolean seeder) {
		this.bucket = bucket;
		this.index = index;
		this.offset = offset;
		this.length = length;
		this.hash = hash;
	}

	public int getIndex() {
		return index;
	}

	public long size() {
		return length;
	}

	public long getLength() {
		return length;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isWanted() {
		return wanted;
	}

	public void setWanted(boolean wanted) {
		this.wanted = wanted;
	}

	/**
	 * Checks the piece against its hash by reading it from the storage. A piece already valid is
	 * read again only when recheck is true.
	 */
	public synchronized boolean validate(boolean recheck) throws IOException {
		if (valid && !recheck) {
			return true;
		}
		valid = checkStored();
		return valid;
	}

	/**
	 * Reads the piece from the storage and checks it against its hash; the result becomes the
	 * piece's validity when updateState is true.
	 */
	public synchronized boolean forceValidate(boolean updateState) throws IOException {
		boolean ok = checkStored();
		if (updateState) {
			valid = ok;
		}
		return ok;
	}

	private boolean checkStored() throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate((int) length);
		bucket.read(buffer, offset);
		return matches(buffer.array());
	}

	private boolean matches(byte[] bytes) {
		try {
			return Arrays.equals(Torrent.hash(bytes), hash);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void seenAt(SharingPeer peer) {
		seen++;
	}

	public synchronized void noLongerAt(SharingPeer peer) {
		if (seen > 0) {
			seen--;
		}
	}

	public synchronized boolean available() {
		return seen > 0;
	}

	/**
	 * Drops the blocks collected so far.
	 *
	 * @return true if there were any.
	 */
	public synchronized boolean clearWriteBuffer() {
		boolean had = data != null;
		data = null;
		return had;
	}

	/**
	 * Keeps a received block at its offset in the piece. The block that completes the
	 * piece has the piece hashed; a matching piece is written to the storage and becomes valid.
	 * Blocks for a piece already valid are dropped.
	 */
	public synchronized void record(ByteBuffer block, int offset) throws IOException {
		if (valid) {
			return;
		}
		if (data == null) {
			data = new byte[(int) length];
			received = new BitSet((int) length);
		}
		int blockLength = block.remaining();
		block.duplicate().get(data, offset, blockLength);
		received.set(offset, offset + blockLength);
		if (received.nextClearBit(0) >= length) {
			byte[] pieceData = data;
			data = null;
			if (matches(pieceData)) {
				bucket.write(ByteBuffer.wrap(pieceData), this.offset);
				valid = true;
			} else {
				log.debug("Piece {} does not match its hash", this);
			}
		}
	}

	/**
	 * Reads len bytes at off within the piece into a pooled buffer.
	 */
	public BufferPool.PooledBuffer read(int off, int len) throws IOException {
		BufferPool.PooledBuffer buffer = AplicationContextHolder.getBean(BufferPool.class).allocateArray(len);
		bucket.read(buffer.getByteBuffer(), this.offset + off);
		return buffer;
	}

	public static void encrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		transform(src, srcOffset, dst, dstOffset, length);
	}

	public static void decrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		transform(src, srcOffset, dst, dstOffset, length);
	}

	private static void transform(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		for (int i = 0; i < length; i++) {
			dst[dstOffset + i] = (byte) (src[srcOffset + i] ^ KEY[i % KEY.length]);
		}
	}

	/** Rarest first: fewer peers having the piece sorts first, then the lower index. */
	@Override
	public synchronized int compareTo(Piece other) {
		if (seen != other.seen) {
			return seen < other.seen ? -1 : 1;
		}
		return index == other.index ? 0 : (index < other.index ? -1 : 1);
	}

	@Override
	public String toString() {
		return "piece#" + index + " [" + (valid ? "+" : "-") + "]";
	}
}
