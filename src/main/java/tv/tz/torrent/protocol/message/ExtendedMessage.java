/*
 * Extension message: a one-byte extension id, plus a pooled payload set separately after
 * construction. The encoder writes the payload's full capacity and then frees it back to the pool.
 */
package tv.tz.torrent.protocol.message;

import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.util.BufferPool;

public class ExtendedMessage extends PeerMessage{

	private int extendedId;
	private BufferPool.PooledBuffer payload;
	
	public ExtendedMessage(int extendedId) {
		super(TorrentMessageType.EXTENDED);
		this.extendedId = extendedId;
	}
	
	public int getExtendedId() {
		return extendedId;
	}

	@Override
	public ExtendedMessage validate(SharedTorrent torrent) throws MessageValidationException {
		// The encoder writes the id as a single byte, so anything outside 0..255 would be cut
		// short on the wire.
		if (this.extendedId < 0 || this.extendedId >= 256) {
			throw new MessageValidationException(this);
		} else {
			return this;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " #" + this.getExtendedId();
	}

	public BufferPool.PooledBuffer getPayload() {
		return payload;
	}

	public void setPayload(BufferPool.PooledBuffer payload) {
		this.payload = payload;
	}
}
