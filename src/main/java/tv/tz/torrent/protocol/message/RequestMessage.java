/*
 * Asks a peer for a block, given by piece, offset and length. validate bounds it by the torrent's
 * piece count and piece size. Equality uses piece and offset only, so requests can be matched in
 * hashed collections by where the block starts.
 */
package tv.tz.torrent.protocol.message;

import tv.tz.torrent.common.protocol.SharedTorrent;

public class RequestMessage extends PeerMessage{

	/**
	 * Both limits are 512 KiB (524288 bytes).
	 */
	public static final int MAX_REQUEST_SIZE = 512 * 1024;
	public static final int DEFAULT_REQUEST_SIZE = 512 * 1024;
	
	private int piece;
	private int offset;
	private int length;

	public RequestMessage(int piece, int offset, int length) {
		super(TorrentMessageType.REQUEST);
		this.piece = piece;
		this.offset = offset;
		this.length = length;
	}

	public int getPiece() {
		return piece;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public RequestMessage validate(SharedTorrent torrent) throws MessageValidationException {
		// Rejects a negative piece index, offset or length, and any block running past the piece
		// end; the long sum keeps offset + length from wrapping.
		if (piece < 0 || piece >= torrent.getPieceCount() || this.offset < 0 || this.length < 0
				|| (long) this.offset + this.length > torrent.getPieseSize(piece)) {
			throw new MessageValidationException(this);
		} else {
			return this;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " #" + this.getPiece() + " (" + this.getLength() + "@" + this.getOffset() + ")";
	}

	/**
	 * Only offset and piece are hashed, matching equals; two requests for piece 3 at offset 0 with
	 * lengths 16384 and 32768 are equal and hash the same.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + offset;
		result = prime * result + piece;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RequestMessage other = (RequestMessage) obj;
		if (offset != other.offset)
			return false;
		if (piece != other.piece)
			return false;
		return true;
	}
}
