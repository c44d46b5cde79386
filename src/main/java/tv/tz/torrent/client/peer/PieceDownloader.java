package tv.tz.torrent.client.peer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.client.Piece;
import tv.tz.torrent.protocol.message.CancelMessage;
import tv.tz.torrent.protocol.message.PieceMessage;
import tv.tz.torrent.protocol.message.RequestMessage;
import tv.tz.util.Rate;

/**
 * Tracks the block requests sent to one peer for one piece. The pending set is guarded by its own
 * monitor, and the byte counter is guarded by this object.
 */
public class PieceDownloader {

	private static final Logger log = LoggerFactory.getLogger(PieceDownloader.class);

	private final Piece piece;
	private int lastRequestedOffset;
	private final Set<RequestMessage> requests;
	private Rate pieceDownload;
	private final SharingPeer sharingPeer;

	public PieceDownloader(SharingPeer sharingPeer, Piece piece) {
		this.sharingPeer = sharingPeer;
		this.piece = piece;
		pieceDownload = new Rate();
		pieceDownload.reset();
		this.requests = new HashSet<RequestMessage>();
		lastRequestedOffset = 0;

		// A true result means a write buffer was already present. That is only logged, and
		// requesting still starts at offset 0.
		if (this.piece.clearWriteBuffer()) {
			log.warn("{} already have download buffer, is download of this piece started ?", piece);
		}
	}

	public void clean() {
		if (piece != null) {
			piece.clearWriteBuffer();
		}
		if (requests != null) {
			synchronized (requests) {
				requests.clear();
			}
		}
	}

	public Piece getPiece() {
		return piece;
	}

	public int getLastRequestedOffset() {
		return lastRequestedOffset;
	}

	/**
	 * Pipeline the next BitTorrent request queue (if needed).
	 *
	 * <p>
	 * This method keeps the outgoing channel to the peer fed with a steady flow
	 * of request messages to the peer.
	 * </p>
	 */
	public void requestNextBlocks() {
		while (true) {
			RequestMessage request;
			synchronized (requests) {
				// Don't overflow the pipelining with too much request, wait
				// for more pieces to be downloaded
				if (requests.size() >= 5
						|| lastRequestedOffset >= piece.size()) {
					break;
				}

				// Blocks are 512 KiB and the last one is trimmed. For example, a 1,200,000-byte
				// piece is requested as 524288, 524288 and 151424 bytes.
				int length = 524288;

				if (lastRequestedOffset + length > piece.size()) {
					length = (int) (piece.size() - lastRequestedOffset);
				}

				request = new RequestMessage(piece.getIndex(), lastRequestedOffset, length);
				requests.add(request);
				lastRequestedOffset += request.getLength();
			}
			// The send happens outside the lock, so network I/O never holds the requests monitor.
			sharingPeer.send(request);
		}
	}

	/** Remove given block from the request queue.
	 *
	 * @param pieceMsg The PIECE message containing the block received.
	 * @return True if the block was effectively been marked as received, false
	 * otherwise.
	 */
	public boolean removeBlockRequest(PieceMessage pieceMsg) {
		// This matches only if the block's piece, offset and length rebuild a request equal to one
		// still pending.
		RequestMessage request = new RequestMessage(pieceMsg.getPiece(), pieceMsg.getOffset(), pieceMsg.getBuffer().getCapacity());

		synchronized (requests) {
			return requests.remove(request);
		}
	}

	/** Cancel all pending requests.
	 *
	 * @return The requests that were pending.
	 */
	public Set<RequestMessage> cancelPendingRequests() {
		Set<RequestMessage> requests = new HashSet<RequestMessage>();

		if (this.requests != null) {
			synchronized (this.requests) {
				for (RequestMessage request : this.requests) {
					// The cancels are sent while holding the lock, so no new request can be added
					// to the set before it is cleared.
					sharingPeer.send(new CancelMessage(request.getPiece(),
							request.getOffset(), request.getLength()));
					requests.add(request);
				}
				this.requests.clear();
			}
		}

		return requests;
	}

	public Piece handleNewBlock(final PieceMessage blockPm) throws IOException {
		// If we get a block we didn't expect, just pretend it didn't
		// happen.
		if (!removeBlockRequest(blockPm)) {
			return null;
		}

		// Save the block to its place.
		piece.record(blockPm.getBuffer().getByteBuffer(), blockPm.getOffset());

		boolean pieceDownloadComplete;
		// A duplicate or unexpected block has already returned null above, so each byte is counted
		// once. Completion is when the count equals the piece size.
		synchronized (this) {
			pieceDownload.add(blockPm.getBuffer().capacity());
			pieceDownloadComplete = pieceDownload.getBytes() == piece.size();
		}
		if (!pieceDownloadComplete) {
			requestNextBlocks();
		}
		// Returns the piece only for the block that completes it, and null otherwise.
		return pieceDownloadComplete ? piece : null;
	}
}
