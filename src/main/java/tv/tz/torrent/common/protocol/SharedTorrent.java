/*
 * Declares what a torrent must offer to take part in sharing, on top of ITorrent and ITorrentInfo.
 * This covers a lifecycle of init, close and finish, and callbacks for peer events: readiness,
 * choking, piece and bitfield availability, pieces requested, sent or completed, disconnects and
 * I/O errors. It also covers queries on completed and remaining pieces and on download ranges,
 * per-file length maps, and the storage bucket with its open and close calls.
 */
package tv.tz.torrent.common.protocol;

import java.io.IOException;
import java.util.BitSet;
import java.util.Map;

import tv.tz.torrent.client.ITorrentInfo;
import tv.tz.torrent.client.Piece;
import tv.tz.torrent.client.TorrentPriorityDownloadConfig;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.client.storage.TorrentByteStorage;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.stream.DownloadRange;

/**
 * 
 * Torrent with everything needed for sharing, including its storage bucket.
 * 
 * */
public interface SharedTorrent extends ITorrent, ITorrentInfo {

	/**
	 * Redeclared from a parent interface with the same signature.
	 */
	@Override
	int getPieceCount();

	long getPieseSize(int i);

	void updateParentFolder(String parent) throws Exception;

	boolean isInitialized();

	void init() throws InterruptedException, IOException;

	void close();

	void handlePieceRequested(Piece piece);

	void handlePeerReady(SharingPeer peer);

	void handlePeerChoked(SharingPeer peer);

	void handlePieceAvailability(SharingPeer peer, Piece piece);

	void handleBitfieldAvailability(SharingPeer peer, BitSet availablePieces);

	void handlePieceSent(SharingPeer sharingPeer, Piece piece);

	/**
	 * Unlike the other peer callbacks, this one may throw IOException.
	 */
	void handlePieceCompleted(SharingPeer peer, Piece piece) throws IOException;

	void handlePeerDisconnected(SharingPeer peer);

	void handleIOException(SharingPeer peer, IOException ioe);

	void finish() throws IOException;

	BitSet getCompletedPieces();

	Piece getPiece(int index);

	boolean isDownloadRangeComplited(DownloadRange downloadRange);

	void setTorrentPiecedData(BitSet completedPieces);

	void setPriorityDownloadConfig(TorrentPriorityDownloadConfig priorityDownloadConfig);

	void openBucket() throws IOException;

	void closeBucket() throws IOException;

	TorrentByteStorage getBucket();

	BitSet getRemainingPieces();

	void requestLastPieces(SharingPeer sharingPeer, BitSet remainingPieces);

	boolean isNoDataFiles();

	Map<String, Long> getCompletedFilesLenght();

	Map<String, Long> getTotalFileLenght();
}
