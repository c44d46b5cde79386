/*
 * Carries one data block: piece index, offset within the piece, and a pooled buffer whose whole
 * capacity is the block. The encoder copies and frees that buffer, and it sizes its output buffer
 * from the same capacity.
 */
package tv.tz.torrent.protocol.message;

import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.util.BufferPool;

public class PieceMessage extends PeerMessage{

	private int piece;
	private int offset;
	private BufferPool.PooledBuffer buffer;
	
	public PieceMessage(int piece, int offset, BufferPool.PooledBuffer buffer) {
		super(TorrentMessageType.PIECE);
		this.piece = piece;
		this.offset = offset;
		this.buffer = buffer;
	}

	public int getPiece() {
		return piece;
	}

	public int getOffset() {
		return offset;
	}

	public PieceMessage validate(SharedTorrent torrent) throws MessageValidationException {
		// Block length is the buffer's capacity; the long sum keeps offset + capacity from
		// wrapping past Integer.MAX_VALUE. E.g. offset 16384 plus 16384 bytes passes only if the
		// piece is at least 32768 bytes.
		if (this.piece < 0 || this.piece >= torrent.getPieceCount() || this.offset < 0
				|| (long) this.offset + this.buffer.capacity() > torrent.getPieseSize(piece)) {
			throw new MessageValidationException(this);
		} else {
			return this;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " #" + this.getPiece() + " (" + this.buffer.capacity() + "@" + this.getOffset() + ")";
	}

	public BufferPool.PooledBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(BufferPool.PooledBuffer buffer) {
		this.buffer = buffer;
	}
}
