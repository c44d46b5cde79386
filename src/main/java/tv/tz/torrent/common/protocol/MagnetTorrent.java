/*
 * Parses a magnet link into an info hash, a display name and a tracker list, then gathers the
 * torrent's metadata from peers in 16 KiB blocks until its hash equals the info hash. The size a
 * peer reports, passed to handleMetadataSize, sizes the buffer and the block bitmap. Until then
 * handleNewBlock ignores blocks and handleExtPeerReady requests nothing. After that,
 * handleExtPeerReady asks a peer for a missing block, handleNewBlock stores what arrives, and
 * isMetadataCompleted checks the assembled bytes against the hash. The piece, file and transfer
 * methods of the sharing interface answer with empty, zero or null values here.
 */
package tv.tz.torrent.common.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.bcodec.BEValue;
import tv.tz.torrent.bcodec.BEncoder;
import tv.tz.torrent.bcodec.InvalidBEncodingException;
import tv.tz.torrent.client.Piece;
import tv.tz.torrent.client.TorrentPriorityDownloadConfig;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.client.storage.TorrentByteStorage;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.stream.DownloadRange;
import tv.tz.util.Base32;

public class MagnetTorrent implements SharedTorrent {

	private static final Logger log = LoggerFactory.getLogger(MagnetTorrent.class);

	/**
	 * Every block but the last has exactly this length, so block i starts at byte i * 16384 of the
	 * metadata buffer.
	 */
	private static final int METADATA_BLOCK_SIZE = 16 * 1024;

	private String hexInfohash;
	private String displayName;
	private String link;
	/**
	 * Filled from tr parameters in link order; getAnnounceList and getAnnounseURLs hand out this
	 * same list rather than a copy.
	 */
	private List<URI> trackers = new ArrayList<URI>();
	/**
	 * Raw hash bytes: 40 hex characters or 32 base32 characters both decode to 20 bytes.
	 */
	private byte[] infohash;
	private byte[] metadata;
	private int blockCount;
	private BitSet completed;
	/**
	 * Null until the first positive size arrives; once set, metadata, blockCount and completed
	 * stay fixed for the object's life.
	 */
	private Integer metadataSize;

	private boolean initialized;

	/**
	 * Keeps the whole link for getLink and getEncoded, strips the eight-character prefix and
	 * splits the rest into URL-decoded name=value pairs. Keys are matched case-insensitively.
	 * Unknown keys are skipped, a later xt or dn overwrites an earlier one, and each tr adds a
	 * tracker.
	 */
	public MagnetTorrent(String magnetLink) throws URISyntaxException {
		this.link = magnetLink;
		if (!magnetLink.startsWith("magnet:?")) {
			throw new URISyntaxException("not magnet link", "not magnet link");
		}

		magnetLink = magnetLink.substring(8);
		String[] split = magnetLink.split("&");
		for (String string : split) {
			int indexOf = string.indexOf("=");
			try {
				String first = URLDecoder.decode(string.substring(0, indexOf), "UTF-8");
				String second = URLDecoder.decode(string.substring(indexOf + 1), "UTF-8");

				if (first.equalsIgnoreCase("xt")) {
					parseXtParam(magnetLink, second);
				} else if (first.equalsIgnoreCase("dn")) {
					displayName = second;
				} else if (first.equalsIgnoreCase("tr")) {
					parseTrParam(second);
				}
			} catch (UnsupportedEncodingException e) {
				log.error("Error:", e);
			}
		}
	}

	private void parseTrParam(String tr) {
		try {
			trackers.add(new URI(tr));
		} catch (Throwable e) {
			log.warn("Wrong tracker url " + tr, e);
		}
	}

	/**
	 * A value such as urn:btih:<hash> splits into three parts, and the third is the hash; with any
	 * other part count every part is tried, so the last part of a usable length wins.
	 */
	private void parseXtParam(String magnetLink, String xt) {
		String[] split = xt.split(":");
		if (split.length != 3) {
			log.info("Wrang magnet link {}", magnetLink);
			for (String string : split) {
				parseInfohash(string);
			}
			return;
		}

		String string = split[2];
		parseInfohash(string);
	}

	/**
	 * The length alone picks the decoding: 40 characters are read as hex and 32 as base32; any
	 * other length leaves the hash as it was.
	 */
	private void parseInfohash(String string) {
		if (string.length() == 40) {
			setInfoHash(string);
		} else if (string.length() == 32) {
			log.info("Old style infohash found {}", string);
			infohash = Base32.decode(string);
			hexInfohash = Torrent.byteArrayToHexString(infohash);
		}
	}

	private void setInfoHash(String string) {
		hexInfohash = string.toUpperCase();
		infohash = Torrent.hexToByteArray(hexInfohash);
	}

	/**
	 * Only the first positive size is kept; later calls are logged when they differ and otherwise
	 * ignored, so the buffer is never replaced under blocks already written.
	 */
	public void handleMetadataSize(int metadataSize) {
		if (this.metadataSize != null) {
			if (metadataSize != this.metadataSize) {
				log.warn("Wrong metadata size !! current={} new={}", this.metadataSize, metadataSize);
			}
			return;
		}

		if (metadataSize <= 0) {
			log.warn("Wrong metadata size {}", metadataSize);
			return;
		}

		this.metadataSize = metadataSize;
		this.metadata = new byte[metadataSize];
		// Ceiling division: for 40000 bytes, 40000 / 16384 = 2 and 2 * 16384 = 32768 < 40000, so
		// blockCount becomes 3 and the last block holds 7232 bytes.
		this.blockCount = metadataSize / METADATA_BLOCK_SIZE;
		if (blockCount * METADATA_BLOCK_SIZE < metadataSize) {
			blockCount++;
		}
		this.completed = new BitSet(blockCount);
		this.completed.set(0, blockCount, false);
	}

	@Override
	public List<List<URI>> getAnnounceList() {
		// The whole tracker list becomes one tier.
		List<List<URI>> announceList = new ArrayList<List<URI>>();
		announceList.add(trackers);
		return announceList;
	}

	public List<URI> getAnnounseURLs() {
		return trackers;
	}

	/**
	 * True only when every block is marked and the hash of the assembled buffer matches the info
	 * hash, compared case-insensitively; with no size yet it is false.
	 */
	public boolean isMetadataCompleted() {
		boolean haveData = completed != null && completed.cardinality() == blockCount;
		if (haveData) {
			try {
				byte[] metadata_hash = Torrent.hash(metadata);
				String metadata_hex_info_hash = Torrent.byteArrayToHexString(metadata_hash);
				return hexInfohash.equalsIgnoreCase(metadata_hex_info_hash);
			} catch (NoSuchAlgorithmException e) {
				log.error("Error:", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Copies one block into place at index * 16384. It rejects calls made before the size is
	 * known, out-of-range indexes, blocks already held, and data that would run past the buffer
	 * end. For 40000 bytes, block 2 starts at 32768 and takes at most 7232 bytes.
	 */
	public void handleNewBlock(int index, ByteBuffer bb) {
		if (completed == null) {
			log.error("not initialized magnet torrent");
			return;
		}

		if (index < 0 || index >= blockCount) {
			log.warn("Wrong metadata block index {}", index);
			return;
		}

		if (completed.get(index)) {
			log.warn("Already have block {}" + index);
			return;
		}

		int offset = index * METADATA_BLOCK_SIZE;
		if (bb.remaining() > metadata.length - offset) {
			log.warn("Wrong metadata block length {} for block {}", bb.remaining(), index);
			return;
		}

		// Consumes the buffer from its position up to its limit.
		bb.get(metadata, offset, bb.remaining());
		completed.set(index);
	}

	@Override
	public boolean isSeeder() {
		return false;
	}

	@Override
	public void setSelectedFiles(Set<Torrent.TorrentFile> selected) {

	}

	@Override
	public List<Torrent.TorrentFile> getFiles() {

		return new LinkedList<Torrent.TorrentFile>();
	}

	@Override
	public byte[] getEncoded() {
		if (isMetadataCompleted()) {
			return metadata;
		}

		try {
			Map<String, BEValue> map = new HashMap<String, BEValue>();
			BEValue value = new BEValue(link);
			map.put("magnet", value);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BEncoder.bencode(map, bos);
			byte[] array = bos.toByteArray();
			bos.close();
			return array;
		} catch (Throwable e) {
			log.error("Error:", e);
		}
		return new byte[0];
	}

	/**
	 * Starts at most one request per call: the lowest-indexed block that is neither complete nor
	 * in the peer's scheduled set. Nothing is requested when all blocks are complete or scheduled,
	 * or before the size is known, since blockCount is then zero.
	 */
	public void handleExtPeerReady(SharingPeer peer, HashSet<Integer> peerShedulledBlocks) {
		for (int i = 0; i < blockCount; i++) {
			if (completed.get(i)) {
				continue;
			}
			if (!peerShedulledBlocks.contains(i)) {
				peer.startMetainfoBlockDownload(i);
				return;
			}
		}
	}

	@Override
	public String getHexInfoHash() {
		return hexInfohash;
	}

	@Override
	public List<String> getFilenames() {
		return new LinkedList<String>();
	}

	@Override
	public void updateHashesToEncripted(Map<Integer, byte[]> newHashes) throws Exception {

	}

	@Override
	public long getDownloaded() {
		return 0;
	}

	@Override
	public long getUploaded() {

		return 0;
	}

	@Override
	public long getLeft() {

		return 0;
	}

	@Override
	public boolean isComplete() {

		return false;
	}

	@Override
	public byte[] getInfoHash() {
		return infohash;
	}

	@Override
	public long getSize() {

		return 0;
	}

	@Override
	public long getCompletedSize() {

		return 0;
	}

	@Override
	public int getPieceCount() {

		return 0;
	}

	@Override
	public long getPieseSize(int i) {

		return 0;
	}

	@Override
	public void updateParentFolder(String parent) throws Exception {

	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void init() throws InterruptedException, IOException {
		// Only sets the flag read by isInitialized.
		initialized = true;
	}

	@Override
	public void close() {

	}

	@Override
	public void handlePieceRequested(Piece piece) {

	}

	@Override
	public void handlePeerReady(SharingPeer sharingPeer) {

	}

	@Override
	public void handlePeerChoked(SharingPeer sharingPeer) {

	}

	@Override
	public void handlePieceAvailability(SharingPeer sharingPeer, Piece piece) {

	}

	@Override
	public void handleBitfieldAvailability(SharingPeer sharingPeer, BitSet availablePieces) {

	}

	@Override
	public void handlePieceSent(SharingPeer sharingPeer, Piece piece) {

	}

	@Override
	public void handlePieceCompleted(SharingPeer sharingPeer, Piece piece) throws IOException {

	}

	@Override
	public void handlePeerDisconnected(SharingPeer sharingPeer) {

	}

	@Override
	public void handleIOException(SharingPeer sharingPeer, IOException ioe) {

	}

	@Override
	public TorrentByteStorage getBucket() {

		return null;
	}

	@Override
	public void finish() throws IOException {

	}

	@Override
	public BitSet getCompletedPieces() {
		return new BitSet();
	}

	@Override
	public Piece getPiece(int index) {
		return null;
	}

	@Override
	public boolean isDownloadRangeComplited(DownloadRange downloadRange) {

		return false;
	}

	@Override
	public void setTorrentPiecedData(BitSet torrentPiecedData) {

	}

	@Override
	public void setPriorityDownloadConfig(TorrentPriorityDownloadConfig priorityDownloadConfig) {

	}

	public String getDisplayName() {

		return displayName;
	}

	@Override
	public byte[] getPieces() throws InvalidBEncodingException {
		return new byte[0];
	}

	@Override
	public long getTotalSize() {
		return 0;
	}

	@Override
	public int getPieceLength() throws Exception {
		return 0;
	}

	@Override
	public void openBucket() throws IOException {

	}

	@Override
	public void closeBucket() throws IOException {

	}

	/**
	 * Returns the link exactly as given to the constructor, prefix included.
	 */
	public String getLink() {
		return link;
	}

	@Override
	public BitSet getRemainingPieces() {

		return null;
	}

	@Override
	public void requestLastPieces(SharingPeer sharingPeer, BitSet remainingPieces) {

	}

	@Override
	public boolean isNoDataFiles() {

		return false;
	}

	@Override
	public void renameFiles(List<String> newFileNames) {
	}

	@Override
	public Map<String, Long> getCompletedFilesLenght() {

		return null;
	}

	@Override
	public Map<String, Long> getTotalFileLenght() {

		return null;
	}

}
