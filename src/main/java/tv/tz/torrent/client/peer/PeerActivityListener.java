/*
 * Declares the callbacks through which an observer of sharing peers learns about their state
 * changes, piece and block traffic, completions and failures. Every callback except the metadata
 * one names the peer it concerns.
 */
package tv.tz.torrent.client.peer;

import java.io.IOException;
import java.util.BitSet;
import java.util.EventListener;

import tv.tz.torrent.client.Piece;

/**
 * Listener interface for peer activity.
 */
public interface PeerActivityListener extends EventListener {

	public void handlePeerChoked(SharingPeer peer);

	public void handlePeerReady(SharingPeer peer);

	public void handlePieceAvailability(SharingPeer peer, Piece piece);

	public void handleBitfieldAvailability(SharingPeer peer, BitSet availablePieces);

	public void handlePieceSent(SharingPeer peer, Piece piece);

	/**
	 * This is the only callback declared to throw IOException, so a failure while handling a
	 * completed piece goes back to whoever reports it.
	 */
	void handlePieceCompleted(SharingPeer peer, Piece piece) throws IOException;

	public void handlePeerDisconnected(SharingPeer peer);

	public void handleIOException(SharingPeer peer, IOException ioe);

	public void handlePieceRequested(SharingPeer peer, Piece piece);

	public void handleExtPeerReady(SharingPeer peer);

	public void handleMetadataCompleted();
	
	public void handleBlockCompleted(SharingPeer peer);
}
