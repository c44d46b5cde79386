/*
 * Holds the set of pieces a peer has, plus how many bits to send. The encoder packs exactly
 * pieceCount bits, one per piece, high bit first, regardless of how large the BitSet is.
 */
package tv.tz.torrent.protocol.message;

import java.util.BitSet;

import tv.tz.torrent.client.SharedTorrentImpl;
import tv.tz.torrent.common.protocol.SharedTorrent;

public class BitfieldMessage extends PeerMessage{

	private BitSet bitfield;
	private int pieceCount;
	
	
	public BitfieldMessage(BitSet bitfield) {
		// BitSet.length() is the highest set index plus one, so trailing pieces that are missing
		// are not sent; e.g. set bits {0, 3} give a count of 4.
		this(bitfield, bitfield.length());
	}
	
	public BitfieldMessage(BitSet bitfield, int pieceCount) {
		super(TorrentMessageType.BITFIELD);
		this.bitfield = bitfield;
		this.pieceCount = pieceCount;
	}
	
	public BitSet getBitfield() {
		return bitfield;
	}

	/** Number of bits sent: one per piece of the torrent. */
	public int getPieceCount() {
		return pieceCount;
	}


	@Override
	public BitfieldMessage validate(SharedTorrent torrent) throws MessageValidationException {
		// Only SharedTorrentImpl torrents are checked; for any other torrent the message is
		// accepted as is.
		if (!(torrent instanceof SharedTorrentImpl)) return this;
		
		if (this.bitfield.length() > torrent.getPieceCount()) {
			throw new MessageValidationException(this);
		} else {
			return this;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " " + this.getBitfield().cardinality();
	}
}
