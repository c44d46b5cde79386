/*
 * Names a requested block to withdraw, by piece index, byte offset within the piece, and length.
 * validate checks these against the torrent's piece count and piece size.
 */
package tv.tz.torrent.protocol.message;

import tv.tz.torrent.common.protocol.SharedTorrent;

public class CancelMessage extends PeerMessage{

	private int piece;
	private int offset;
	private int length;
	
	public CancelMessage(int piece, int offset, int length) {
		super(TorrentMessageType.CANCEL);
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

	@Override
	public CancelMessage validate(SharedTorrent torrent) throws MessageValidationException {
		// The sum is taken as long so that large values cannot wrap: offset 2147483647 plus length
		// 1 would turn negative in int and pass the size check.
		if (this.piece < 0 || this.piece >= torrent.getPieceCount() || this.offset < 0 || this.length < 0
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
}
