package tv.tz.torrent.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.torrent.bcodec.InvalidBEncodingException;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.client.storage.DataNotFoundExeption;
import tv.tz.torrent.client.storage.ExternalTorentFileStorage;
import tv.tz.torrent.client.storage.FileCollectionStorage;
import tv.tz.torrent.client.storage.FileStorage;
import tv.tz.torrent.client.storage.SingleFileCollectionStorage;
import tv.tz.torrent.client.storage.TorrentByteStorage;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.stream.DownloadPriorityConfig;
import tv.tz.torrent.stream.DownloadRange;

/**
 * A torrent shared by this client.
 * 
 * <p>
 * This class represents a torrent this client is sharing (or attempting to
 * download). It needs the base torrent description (a
 * {@link tv.tz.torrent.common.Torrent Torrent} object), and a
 * {@link tv.tz.torrent.client.storage.TorrentByteStorage TorrentByteStorage}
 * object in which to download (and upload) the torrent data.
 * </p>
 * 
 */
public class SharedTorrentImpl extends Torrent implements SharedTorrent
{

	private static final Logger log = LoggerFactory.getLogger(SharedTorrentImpl.class);

	/**
	 * The number of rarest interesting pieces a piece to request is randomly
	 * chosen from.
	 */
	private static final int RAREST_PIECE_JITTER = 22;
	/** Random generator for this torrent object. */
	private Random random;

	/** Download and upload statistics for this torrent. */
	private long uploaded;
	private long downloaded;
	private long left;
	private final TorrentByteStorage bucket;
	private final int pieceLength;
	private final ByteBuffer piecesHashes;
	private boolean initialized;
	private Piece[] pieces;

	ArrayList<Piece> rarest;
	int rarestTimeToLive;
	private BitSet requestedPieces;
	private BitSet torrentPiecedData;

	private TorrentPriorityDownloadConfig downloadConfigProvider;

	private boolean noDataFiles;

	private boolean seedOnly = false;

	private MultiValueHashMap<String, Piece> picesByFiles = new MultiValueHashMap<>();

	/**
	 * Create a new shared torrent from a base Torrent object.
	 * 
	 * <p>
	 * This will recreate the torrent meta-info structure from a Torrent object,
	 * and return a SharedTorrent object you can then share to a BitTorrentClient.
	 * </p>
	 * 
	 * @param torrent
	 *          The Torrent object.
	 * @param destDir
	 *          The destination directory or location of the torrent files.
	 * @return A new <code>SharedTorrent</code> object we can bargain with
	 *         clients on.
	 * @throws FileNotFoundException
	 *           When the destination parent directory of the torrent files
	 *           cannot be found.
	 * @throws IOException
	 *           When the torrent can't be read or access to the torrent data
	 *           files has failed.
	 * @throws NoSuchAlgorithmException
	 */
	public SharedTorrentImpl(ITorrent torrent, File destDir, boolean seeder) throws FileNotFoundException, IOException,
	    NoSuchAlgorithmException
	{
		this(torrent.getEncoded(), destDir, seeder, null);
	}

	public SharedTorrentImpl(ITorrent torrent, File destDir, boolean seeder, boolean singleFile, boolean external,
	    String singleFileName) throws FileNotFoundException, IOException, NoSuchAlgorithmException
	{
		this(torrent.getEncoded(), destDir, seeder, singleFile, external, singleFileName, null);
	}

	/**
	 * Create a new shared torrent from metainfo binary data.
	 * 
	 * @param torrent
	 *          The metainfo byte data.
	 * @param destDir
	 *          The destination directory for the torrent files.
	 * @return A new SharedTorrent object we can bargain with clients on.
	 * @throws FileNotFoundException
	 *           When the destination parent directory of the torrent files can't
	 *           be found.
	 * @throws IOException
	 *           If the torrent can't be read or written to.
	 * @throws NoSuchAlgorithmException
	 */
	public SharedTorrentImpl(byte[] torrent, File destDir) throws FileNotFoundException, IOException,
	    NoSuchAlgorithmException
	{
		this(torrent, destDir, false, null);
	}

	/**
	 * @param torrent
	 * @param parent
	 *          - where to place downloaded files. Must not be NULL.
	 * @param seeder
	 * @param renamed
	 * @throws FileNotFoundException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public SharedTorrentImpl(byte[] torrent, File parent, boolean seeder, List<String> renamed)
	    throws FileNotFoundException, NoSuchAlgorithmException, IOException
	{
		this(torrent, parent, seeder, false, false, null, renamed);
	}

	public SharedTorrentImpl(byte[] torrent, File parent, boolean seeder, boolean singleFile, boolean external,
	    String singleFileName, List<String> renamed) throws FileNotFoundException, IOException,
	    NoSuchAlgorithmException
	{
		super();

		// The metainfo must be parsed before decoded_info is read below, and files are renamed
		// before their paths are used to build the storage.
		this.init(torrent, seeder);
		this.renameFiles(renamed);

		if (parent == null)
		{
			throw new IllegalArgumentException("Invalid parent directory! Directory is null");
		}

		// The result of mkdirs() is ignored; the isDirectory() check below catches a failure.
		parent.mkdirs();
		if (!parent.isDirectory())
		{
			throw new IllegalArgumentException("Invalid parent directory! Not directory! File is: "
			    + parent.getAbsolutePath());
		}

		String parentPath = parent.getCanonicalPath();

		// Get the size of pieces (ah!)
		try
		{
			this.pieceLength = this.decoded_info.get("piece length").getInt();
			this.piecesHashes = ByteBuffer.wrap(this.decoded_info.get("pieces").getBytes());

			// The pieces field holds one 20-byte hash per piece, so capacity / 20 is the piece
			// count, and count times piece length must cover the whole size. For example, 3 hashes
			// with 262144-byte pieces allow up to 786432 bytes. The product is taken in long so
			// large torrents do not overflow int.
			if ((long) (this.piecesHashes.capacity() / 20) * this.pieceLength < this.getSize())
			{
				throw new IllegalArgumentException(
				    "Torrent size does not match the number of pieces and the piece" + " size!");
			}
		}
		catch (InvalidBEncodingException ibee)
		{
			throw new IllegalArgumentException("Error reading torrent meta-info fields!");
		}

		if (singleFile)
		{
			// In single-file mode all torrent files share one storage whose size is the sum of the
			// file sizes.
			long size = 0;

			for (TorrentFile file : this.files)
			{
				size += file.size;
			}
			this.noDataFiles = !new File(parent, singleFileName).exists();
			this.bucket = createSingleFileCollectionStorage(parent, seeder, external, singleFileName, size);
		}
		else
		{
			List<FileStorage> files = new ArrayList<FileStorage>();
			long offset = 0L;
			// Starts true and flips to false as soon as any target file already exists on disk.
			this.noDataFiles = true;

			for (TorrentFile file : this.files)
			{
				File actual = new File(parent, file.file.getPath());

				// Canonical paths resolve ".." segments, so an entry that resolves outside the
				// parent directory is rejected.
				if (!actual.getCanonicalPath().startsWith(parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator))
				{
					throw new SecurityException("Torrent file path attempted to break"
					    + " directory jail!");
				}

				// Parent directories are created only when downloading a file that is not ignored.
				if (!seeder && !file.isIgnored())
				{
					actual.getParentFile().mkdirs();
				}
				if (actual.exists())
				{
					this.noDataFiles = false;
				}

				FileStorage fileStorage = new FileStorage(actual, offset, file.size, seeder);
				fileStorage.setTorrentFile(file);
				files.add(fileStorage);
				// Offsets accumulate so each FileStorage covers its slice of the concatenated
				// data. For example, sizes 100 and 50 give offsets 0 and 100.
				offset += file.size;

			}
			// The empty bitfield lets init() mark every piece invalid without opening the storage.
			if (noDataFiles)
			{
				this.torrentPiecedData = new BitSet();
			}
			this.bucket = new FileCollectionStorage(files, this.getSize());
		}

		// The random generator is seeded from the clock, so piece choices differ between runs.
		this.random = new Random(System.currentTimeMillis());
		this.uploaded = 0;
		this.downloaded = 0;
		this.left = this.getSize();
		this.initialized = false;
		this.pieces = new Piece[0];
		// Tracks pieces currently requested from any peer.
		this.requestedPieces = new BitSet();

	}

	public static SharedTorrentImpl fromFile(File source, File parent, boolean singleStorage)
	    throws IOException, NoSuchAlgorithmException
	{
		byte[] data = new byte[(int) source.length()];
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(source);
			fis.read(data);
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
			}
		}
		return new SharedTorrentImpl(data, parent, singleStorage, null);
	}

	@Override
	public long getUploaded()
	{
		return this.uploaded;
	}

	@Override
	public long getDownloaded()
	{
		return this.downloaded;
	}

	@Override
	public long getLeft()
	{
		return this.left;
	}

	/**
	 * Tells whether this torrent has been fully initialized yet.
	 */
	@Override
	public boolean isInitialized()
	{
		return this.initialized;
	}

	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	@Override
	public synchronized void init() throws InterruptedException, IOException
	{
		if (this.isInitialized())
		{
			return;
		}

		// Initialize all pieces.
		int nPieces = (int) Math.ceil((double) this.getTotalSize() / this.pieceLength);
		// The piece count is rounded up so a shorter last piece is included. For example, 1000000
		// bytes with 262144-byte pieces gives 4 pieces, the last one 213568 bytes long.
		this.pieces = new Piece[nPieces];
		this.rarest = new ArrayList<Piece>(nPieces);
		this.rarestTimeToLive = 0;
		// clear() resets the position to zero so the get() calls below hand out hashes in piece
		// index order, 20 bytes per piece.
		this.piecesHashes.clear();

		if (log.isDebugEnabled())
		{
			log.debug("Analyzing local data for {} with {} threads...", this.getName(),
			    this.getHashingThreadsCount());
		}
		// Storage is opened for hash checks only when data files exist and no precomputed bitfield
		// was supplied.
		if (!noDataFiles && torrentPiecedData == null)
		{
			this.bucket.open();
		}
		boolean needReopenRO = false;
		for (int idx = 0; idx < this.pieces.length; idx++)
		{
			byte[] hash = new byte[20];
			this.piecesHashes.get(hash);

			long off = (long) idx * this.pieceLength;
			// Only the last piece can be shorter than pieceLength; every other piece gets the full
			// length.
			long len = Math.min(this.bucket.size() - off, this.pieceLength);

			Piece piece = new Piece(this.bucket, idx, off, len, hash, this.isSeeder());

			this.pieces[idx] = piece;
			if (isSeeder())
			{
				piece.setValid(true);
			}
			else
			{
				// A supplied bitfield decides validity without reading disk. When no data files
				// exist, the constructor sets an empty bitfield, so every piece starts invalid.
				if (torrentPiecedData != null)
				{
					piece.setValid(torrentPiecedData.get(idx));
				}
				else
				{
					if (noDataFiles)
					{
						piece.setValid(false);
					}
					else
					{
						piece.validate(false);
						needReopenRO = true;
					}
				}
			}
		}
		// Wanted flags must be set before isComplete(), because isComplete() ignores unwanted
		// pieces. Boundary pieces are not revalidated here.
		updatePieceWantedStatus(false);
		boolean complete = this.isComplete();
		this.bucket.setSeeder(complete);
		// Storage opened for validation is closed and reopened only when the torrent turned out
		// complete, so it opens again after setSeeder(true).
		if (complete && needReopenRO)
		{
			bucket.close();
			bucket.open();
		}
		// Once seedOnly is set, the peer handlers skip piece selection and interest.
		seedOnly = complete;

		if (log.isDebugEnabled())
		{
			log.debug("{}: {}/{} bytes [{}/{}].", this.getName(), this.getSize() - this.left, this.getSize(),
			    getValidPieceCount(), this.pieces.length);
		}

		this.initialized = true;
	}

	private synchronized int getValidPieceCount()
	{
		int counter = 0;
		for (Piece piece : pieces)
		{
			if (piece.isValid())
			{
				counter++;
			}
		}
		return counter;
	}

	@Override
	public synchronized void close()
	{
		try
		{
			this.bucket.close();
		}
		catch (IOException ioe)
		{
			log.error("Error closing torrent byte storage: {}", ioe.getMessage());
		}
	}

	/**
	 * Retrieve a piece object by index.
	 * 
	 * @param index
	 *          The index of the piece in this torrent.
	 */
	@Override
	public Piece getPiece(int index)
	{
		// The constructor sets pieces to an empty array, so before init() a lookup fails with an
		// invalid index rather than the not-initialized error.
		if (this.pieces == null)
		{
			throw new IllegalStateException("Torrent not initialized yet.");
		}

		if (index < 0 || index >= this.pieces.length)
		{
			throw new IllegalArgumentException("Invalid piece index!");
		}

		return this.pieces[index];
	}

	@Override
	public long getPieseSize(int index)
	{
		return getPiece(index).size();
	}

	@Override
	public int getPieceCount()
	{
		if (this.pieces == null)
		{
			throw new IllegalStateException("Torrent not initialized yet.");
		}

		return this.pieces.length;
	}

	/**
	 * Return a copy of the bitfield of available pieces for this torrent.
	 * 
	 * Available pieces are pieces available in the swarm, and it does not include
	 * our own pieces.
	 */
	public synchronized BitSet getAvailablePieces()
	{
		if (!this.isInitialized())
		{
			throw new IllegalStateException("Torrent not yet initialized!");
		}

		BitSet availablePieces = new BitSet(this.pieces.length);

		for (Piece piece : this.pieces)
		{
			if (piece.available())
			{
				availablePieces.set(piece.getIndex());
			}
		}

		return availablePieces;
	}

	/**
	 * Return a copy of the completed pieces bitfield for this torrent.
	 */
	@Override
	public synchronized BitSet getCompletedPieces()
	{
		if (!this.isInitialized())
		{
			throw new IllegalStateException("Torrent not yet initialized!");
		}

		BitSet bitSet = new BitSet(this.pieces.length);

		for (int i = 0; i < this.pieces.length; i++)
		{
			if (this.pieces[i].isValid())
			{
				bitSet.set(i);
			}
		}

		return bitSet;
	}

	@Override
	public synchronized BitSet getRemainingPieces()
	{
		if (!this.isInitialized())
		{
			throw new IllegalStateException("Torrent not yet initialized!");
		}

		BitSet bitSet = new BitSet(this.pieces.length);
		int i = 0;
		for (Piece piece : this.pieces)
		{
			if (piece.isWanted() && !piece.isValid())
			{
				bitSet.set(i);
			}
			i++;
		}

		return bitSet;
	}

	/**
	 * Tells whether this torrent has been fully downloaded, checked and is
	 * ready to be shared.
	 */
	@Override
	public synchronized boolean isComplete()
	{
		// Before init() the piece array is empty, so the torrent is never complete then.
		if (this.pieces.length == 0)
		{
			return false;
		}

		for (Piece piece : this.pieces)
		{
			if (piece.isWanted() && !piece.isValid())
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Finalize downloaded file.
	 */
	@Override
	public synchronized void finish() throws IOException
	{
		if (!this.isInitialized())
		{
			throw new IllegalStateException("Torrent not yet initialized!");
		}
		if (!this.isComplete())
		{
			throw new IllegalStateException("Torrent download is not complete!");
		}
		this.bucket.finish();
	}

	public synchronized boolean isFinished()
	{
		return isComplete();
	}

	/**
	 * Mark a piece as completed, decrease piece size left.
	 */
	public synchronized void markCompleted(Piece piece)
	{
		// left is clamped at zero so it never goes negative.
		this.left -= piece.size();
		if (this.left < 0)
		{
			this.left = 0;
		}
		checkIsPrioritizedRangeDonloaded(piece);
	}

	/**
	 * Peer choked handler.
	 * 
	 * When a peer chokes, the requests made to it are canceled and we need to
	 * mark the eventually piece we requested from it as available again for
	 * download tentative from another peer.
	 */
	@Override
	public synchronized void handlePeerChoked(SharingPeer peer)
	{
		// Clearing these requested bits lets other peers be chosen for the same pieces.
		Set<Piece> pieces = peer.getRequestedPieces();

		for (Piece piece : pieces)
		{
			if (piece != null)
			{
				this.requestedPieces.set(piece.getIndex(), false);
			}
			if (log.isTraceEnabled())
			{
				log.trace("Peer {} choked, we now have {} outstanding request(s): {}.",
				    peer, this.requestedPieces.cardinality(), this.requestedPieces);
			}
		}
		peer.cleanDownloaders();
	}

	/**
	 * Peer ready handler.
	 * 
	 * When a peer becomes ready to accept piece block requests, select a piece to
	 * download and go for it.
	 */
	@Override
	public synchronized void handlePeerReady(SharingPeer peer)
	{
		if (seedOnly)
		{
			return;
		}
		BitSet interesting = peer.getAvailablePieces();
		ArrayList<Piece> choice = new ArrayList<Piece>(22);
		for (int i = 0; i < pieces.length; i++)
		{
			// Pieces we already have or do not want are dropped from the candidates.
			if (pieces[i].isValid() || !pieces[i].isWanted())
			{
				interesting.clear(i);
			}
		}

		// Pieces already requested from any peer are excluded.
		interesting.andNot(this.requestedPieces);
		int cardinality = interesting.cardinality();

		if (log.isTraceEnabled())
		{
			log.trace("Peer {} is ready and has {} interesting piece(s).", peer,
			    cardinality);
			log.trace("Peer has {} piece(s), we have {} piece(s) and {} outstanding request(s): {}.",
			    peer.getAvailablePieces().cardinality(), getValidPieceCount(),
			    this.requestedPieces.cardinality(), this.requestedPieces);
		}

		if (cardinality == 0)
		{
			return;
		}
		// The rarest list starts with a time-to-live of 0, so it is built on the first ready peer
		// that has interesting pieces, then rebuilt every 20 such calls.
		this.rarestTimeToLive--;
		if (this.rarestTimeToLive < 1)
		{
			// We've been a long time without updating the rarest pieces list, so
			// let's refresh it.
			this.rarest.clear();
			this.rarest.addAll(Arrays.asList(this.pieces));
			// The list holds every piece in Piece's natural order and is filtered per peer below.
			Collections.sort(this.rarest);
			this.rarestTimeToLive = 20;
		}

		// Pieces from prioritized ranges go first; the rarest-piece choice is only a fallback.
		Piece chosen = getPrioritizedPiece(peer);
		if (chosen == null)
		// Extract the RAREST_PIECE_JITTER rarest pieces from the interesting pieces
		// of this peer and choose randomly one of them.
		{
			for (Piece piece : this.rarest)
			{
				if (interesting.get(piece.getIndex()))
				{
					choice.add(piece);
					if (choice.size() >= RAREST_PIECE_JITTER)
					{
						break;
					}
				}
			}

			if (choice.isEmpty())
			{
				return;
			}
			// Choosing at random among up to RAREST_PIECE_JITTER of the rarest candidates spreads
			// requests across peers instead of all of them asking for the same piece.
			chosen = choice.get(this.random.nextInt(choice.size()));
		}
		if (peer.startPieceDownload(chosen) && log.isTraceEnabled())
		{
			log.trace("Requesting {} from {}, we now have {} outstanding request(s): {}.", chosen,
			    peer, this.requestedPieces.cardinality(), this.requestedPieces);
		}
	}

	@Override
	public void requestLastPieces(SharingPeer peer, BitSet remainingPieces)
	{
		BitSet interesting = peer.getAvailablePieces();
		interesting.and(remainingPieces);

		if (interesting.isEmpty())
		{
			return;
		}

		// Every remaining piece this peer has is requested, whether or not it is already requested
		// from another peer. Unlike the other handlers, this method is not synchronized.
		for (int pieceIndex = 0; (pieceIndex = interesting.nextSetBit(pieceIndex)) >= 0; pieceIndex++)
		{
			peer.startPieceDownload(pieces[pieceIndex]);
		}
	}

	@Override
	public synchronized void handlePieceRequested(Piece piece)
	{
		this.requestedPieces.set(piece.getIndex());
	}

	/**
	 * Returns the first piece, in range order, that is neither valid nor requested. Returns null
	 * when there is no config, no ranges, or every piece in the ranges is already covered.
	 */
	private synchronized Piece getPrioritizedPiece(SharingPeer peer)
	{
		if (downloadConfigProvider != null)
		{
			DownloadPriorityConfig downloadPriorityConfig = downloadConfigProvider
			        .getDownloadPriorityConfig(this);
			if (downloadPriorityConfig != null && !downloadPriorityConfig.getRangeList().isEmpty())
			{
				for (DownloadRange downloadRange : downloadPriorityConfig.getRangeList())
				{
					for (Piece piece : getPiecesFromRange(downloadRange))
					{
						if (!this.pieces[piece.getIndex()].isValid()
						        && !requestedPieces.get(piece.getIndex())
						        && peer.getAvailablePieces().get(piece.getIndex()))
						{
							log.debug("Return required piece " + piece.getIndex());
							return piece;
						}

					}
				}
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean isDownloadRangeComplited(DownloadRange downloadRange)
	{
		if (isFinished())
		{
			return true;
		}
		for (Piece piece : getPiecesFromRange(downloadRange))
		{
			if (!piece.isValid())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps a file-relative byte range to piece indices, with both ends inclusive. For example,
	 * with 262144-byte pieces, a file at offset 1000000 and a range of offset 0 and length 100000,
	 * start is 3 and end is (1100000 - 1) / 262144 = 4, so pieces 3 and 4 are returned.
	 */
	private Piece[] getPiecesFromRange(DownloadRange downloadRange)
	{
		long fileOffset = bucket.getFileOffset(downloadRange.getParent().getFileName());
		int start = (int) ((fileOffset + downloadRange.getOffset()) / pieceLength);
		int end = (int) ((fileOffset + downloadRange.getOffset() + downloadRange.getLength() - 1)
		        / pieceLength);
		Piece[] copyOfRange = Arrays.copyOfRange(pieces, start, end + 1);
		return copyOfRange;
	}

	/**
	 * Piece availability from peer handler.
	 * 
	 * Handle updates in peer's piece availability. Upon receiving a new HAVE
	 * message, do some checking and actions: - If that piece is not yet available
	 * from the peer, mark it as available. - If we don't have the piece yet, set
	 * the peer as interesting for us if needed.
	 * 
	 * @param peer
	 *          The peer we got the update from.
	 * @param piece
	 *          The piece in question.
	 */
	@Override
	public synchronized void handlePieceAvailability(SharingPeer peer, Piece piece)
	{
		if (seedOnly)
		{
			return;
		}

		// If we don't have this piece, tell the peer we're interested in
		// getting it from him.
		if (!piece.isValid() && requestedPieces.get(piece.getIndex()) == false)
		{
			peer.interesting();
		}

		piece.seenAt(peer);
		if (log.isTraceEnabled())
		{
			log.trace("Peer {} contributes {} piece(s) [{}/{}/{}].", peer,
			    peer.getAvailablePieces().cardinality(), this.getValidPieceCount(),
			    this.getAvailablePieces().cardinality(), this.pieces.length);
		}

		// If the peer is ready and our new interesting piece is not already
		// requested from another peer, send a request to the peer for this
		// piece.
		if (!peer.isChoked() && peer.isInteresting())
		{
			this.handlePeerReady(peer);
		}
	}

	/**
	 * Bit field availability handler.
	 * 
	 * Handle updates in peer's bit field (pieces availability) from a HAVE_BITFIELD
	 * message. When we get a bit field from a peer, we will analyze it to see which
	 * pieces it has and which ones are of interest to us. If any, we will assign
	 * our interest to this peer. After this method returns, we don't know if the
	 * peer has more of our interesting pieces than when he first connected to us,
	 * but at least we can start requesting pieces from it.
	 * 
	 * @param peer
	 *          The peer we got this bit field from.
	 * @param availablePieces
	 *          The pieces availability bit field of the peer.
	 */
	@Override
	public synchronized void handleBitfieldAvailability(SharingPeer peer, BitSet availablePieces)
	{
		if (!seedOnly)
		{
			// Determine if the peer is interesting for us or not, and notify it.
			BitSet interesting = (BitSet) availablePieces.clone();
			for (int i = 0; i < this.pieces.length; i++)
			{
				if (pieces[i].isValid() || !pieces[i].isWanted())
				{
					interesting.clear(i);
				}
			}

			interesting.andNot(this.requestedPieces);
			int cardinality = interesting.cardinality();

			if (cardinality == 0)
			{
				peer.notInteresting();
			}
			else
			{
				peer.interesting();
			}

			// Bits past the piece count are skipped, as are any trailing bits in a peer's
			// bitfield.
			for (int i = availablePieces.nextSetBit(0); i >= 0 && i < this.pieces.length; i = availablePieces
			    .nextSetBit(i + 1))
			{
				this.pieces[i].seenAt(peer);
			}
		}
		else
		{
			peer.notInteresting();
		}

		if (log.isTraceEnabled())
		{
			log.trace("Peer {} contributes {} piece(s) [{}/{}/{}].", peer,
			    availablePieces.cardinality(), this.getValidPieceCount(),
			    this.getAvailablePieces().cardinality(), this.pieces.length);
		}
	}

	/**
	 * Peer upload handler.
	 */
	@Override
	public synchronized void handlePieceSent(SharingPeer peer, Piece piece)
	{
		if (log.isTraceEnabled())
		{
			log.trace("Completed upload of {} to {}.", piece, peer);
		}

		this.uploaded += piece.size();
	}


	@Override
	public synchronized long getCompletedSize()
	{
		long res = 0;
		for (Piece piece : pieces)
		{
			if (piece != null && piece.isValid() && piece.isWanted())
			{
				res += piece.size();
			}
		}
		return res;

	}

	@Override
	public synchronized Map<String, Long> getCompletedFilesLenght()
	{
		Map<String, Long> res = new HashMap<String, Long>();
		long offset = 0;
		for (TorrentFile torrentFile : files)
		{
			int st = (int) (offset / pieceLength);
			// Here end is exclusive.
			int end = (int) (Math.ceil((offset + torrentFile.size) / (double) pieceLength));
			long compleatedSize = 0;
			for (int i = st; i < end; i++)
			{
				Piece piece = pieces[i];
				if (piece != null && piece.isValid())
				{
					long pieceStart = (long) i * pieceLength;
					compleatedSize += Math.min(pieceStart + piece.size(), offset + torrentFile.size) - Math.max(pieceStart, offset);
				}
			}

			res.put(torrentFile.file.getName(), compleatedSize);
			offset += torrentFile.size;
		}

		return res;
	}

	@Override
	public Map<String, Long> getTotalFileLenght()
	{
		Map<String, Long> res = new HashMap<String, Long>();
		for (TorrentFile torrentFile : files)
		{

			res.put(torrentFile.file.getName(), torrentFile.size);

		}
		return res;
	}

	/**
	 * Piece download completion handler.
	 */
	@Override
	public synchronized void handlePieceCompleted(SharingPeer peer, Piece piece) throws IOException
	{
		// downloaded counts every finished piece, valid or not. The requested bit is cleared in
		// both cases so an invalid piece can be requested again.
		this.downloaded += piece.size();
		this.requestedPieces.set(piece.getIndex(), false);

		if (piece.isValid())
		{
			if (log.isTraceEnabled())
			{
				log.trace("Validated download of {} from {}.", piece, peer);
			}
			this.markCompleted(piece);
		}
		else
		{
			log.warn("Downloaded piece {}  for torrent {} was not valid ;-(", piece, this.getHexInfoHash());
		}
		if (log.isTraceEnabled())
		{
			log.trace("We now have {} piece(s) and {} outstanding request(s): {}.", this.getValidPieceCount(),
			    this.requestedPieces.cardinality(), this.requestedPieces);
		}

	}

	private void checkIsPrioritizedRangeDonloaded(Piece complitedPiece)
	{

		if (downloadConfigProvider != null)
		{
			DownloadPriorityConfig priorityConfig = downloadConfigProvider.getDownloadPriorityConfig(this);
			if (priorityConfig != null && !priorityConfig.getRangeList().isEmpty())
			{
				for (DownloadRange range : priorityConfig.getRangeList())
				{
					boolean complited = true;
					for (Piece piece : getPiecesFromRange(range))
					{
						if (!piece.isValid())
						{
							complited = false;
							break;
						}
					}
					if (complited)
					{
						downloadConfigProvider.prioritizedRangeDownloaded(this, range);
					}
				}
			}
		}

	}

	/**
	 * Peer disconnection handler.
	 */
	@Override
	public synchronized void handlePeerDisconnected(SharingPeer peer)
	{
		if (seedOnly)
		{
			log.debug("Peer {} went away.", peer);
		}
		else
		{
			BitSet availablePieces = peer.getAvailablePieces();
			for (int i = availablePieces.nextSetBit(0); i >= 0 && i < this.pieces.length; i = availablePieces
			    .nextSetBit(i + 1))
			{
				// Piece availability is decremented for every piece this peer had advertised.
				this.pieces[i].noLongerAt(peer);
			}

			Set<Piece> requested = peer.getRequestedPieces();
			for (Piece piece : requested)
			{
				if (piece != null)
				{
					this.requestedPieces.set(piece.getIndex(), false);
				}
			}
			if (log.isDebugEnabled())
			{
				log.debug("Peer {} went away with {} piece(s) [{}/{}/{}].", peer,
				    availablePieces.cardinality(), this.getValidPieceCount(),
				    this.getAvailablePieces().cardinality(), this.pieces.length);
			}

			if (log.isTraceEnabled())
			{
				log.trace("We now have {} piece(s) and {} outstanding request(s): {}",
				    this.getValidPieceCount(), this.requestedPieces.cardinality(), this.requestedPieces);
			}
		}
	}

	/**
	 * IO error handler.
	 */
	@Override
	public synchronized void handleIOException(SharingPeer peer, IOException ioe)
	{

	}

	@Override
	public int getPieceLength()
	{
		return pieceLength;
	}

	@Override
	public void setPriorityDownloadConfig(TorrentPriorityDownloadConfig priorityDownloadConfig)
	{
		downloadConfigProvider = priorityDownloadConfig;
	}

	@Override
	public TorrentByteStorage getBucket()
	{
		return bucket;
	}

	@Override
	public void updateParentFolder(String newParentFolder) throws Exception
	{
		bucket.updateParentFolder(newParentFolder);
	}

	@Override
	public void setTorrentPiecedData(BitSet torrentPiecedData)
	{
		this.torrentPiecedData = torrentPiecedData;
	}

	public void uppdateStat(ITorrentInfo torrentInfo)
	{
		// Both counters are overwritten, not added to.
		this.downloaded = torrentInfo.getDownloaded();
		this.uploaded = torrentInfo.getUploaded();
	}

	@Override
	public void setSelectedFiles(Set<TorrentFile> selectedFiles)
	{
		super.setSelectedFiles(selectedFiles);
		updateBucketWantedStatus();
		// Storage wanted flags are set first; pieces are then recomputed, with boundary pieces
		// revalidated.
		updatePieceWantedStatus(true);
	}

	private void updateBucketWantedStatus()
	{
		if (bucket instanceof FileCollectionStorage)
		{
			FileCollectionStorage fileCollectionStorage = (FileCollectionStorage) bucket;
			int i = 0;
			// FileStorage entries were built in the same order as files, so index i refers to the
			// same file in both lists.
			for (TorrentFile torrentFile : files)
			{
				TorrentFile selectedFile = null;
				if (selectedFiles != null)
				{
					for (TorrentFile selected : selectedFiles)
					{
						if (selected.equals(torrentFile))
						{
							selectedFile = selected;
							break;
						}

					}
				}

				fileCollectionStorage.getFiles().get(i)
				    .setWanted(selectedFile != null && selectedFile.isWanted());
				i++;
			}
		}
	}

	private void updatePieceWantedStatus(boolean validate)
	{
		if (pieces == null || pieces.length < 1)
		{
			return;
		}
		if (selectedFiles == null)
		{
			for (int i = 0; i < pieces.length; i++)
			{
				pieces[i].setWanted(true);
			}
		}
		else
		{
			long offset = 0;

			for (int i = 0; i < pieces.length; i++)
			{
				pieces[i].setWanted(false);
			}
			try
			{
				// The storage is opened so the validate calls below can read data. An open failure
				// is ignored, and the storage is closed again after the loop.
				bucket.open();
			}
			catch (IOException e1)
			{

			}
			for (int i = 0; i < files.size(); i++)
			{
				TorrentFile torrentFile = files.get(i);
				TorrentFile selectedFile = null;
				for (TorrentFile selectedFile1 : selectedFiles)
				{
					if (selectedFile1.equals(torrentFile))
					{
						selectedFile = selectedFile1;
					}
				}

				if (selectedFile != null && selectedFile.isWanted())
				{
					int st = (int) (offset / pieceLength);
					// end is the inclusive index of the last piece touching the file. For example,
					// with 100-byte pieces, a 100-byte file at offset 150 has st 1 and end
					// ceil(2.5) - 1 = 2.
					int end = (int) (Math.ceil((offset + torrentFile.size) / (double) pieceLength)) - 1;
					if (validate)
					{
						// The first or last piece of a wanted file may also hold bytes of a
						// selected, wanted neighbour, so its validity is checked again. Any
						// exception from the check marks the piece invalid.
						if (i > 0)
						{
							TorrentFile tf = files.get(i - 1);
							if (selectedFiles.contains(tf) && tf.isWanted())
							{
								try
								{
									pieces[st].validate(true);
								}
								catch (Exception e)
								{
									pieces[st].setValid(false);
								}
							}
						}
						if (end != st && i < files.size() - 1)
						{
							TorrentFile tf = files.get(i + 1);
							if (selectedFiles.contains(tf) && tf.isWanted())
							{
								try
								{
									pieces[end].validate(true);
								}
								catch (Exception e)
								{
									pieces[end].setValid(false);
								}
							}
						}
					}

					boolean completed = true;
					for (int p = st; p <= end; p++)
					{
						pieces[p].setWanted(true);
						if (!pieces[p].isValid())
						{
							completed = false;
						}
					}
					FileStorage fileStorage = bucket.getFileSorage(torrentFile.file);
					// A file's storage is put in seeder mode only when every piece it touches is
					// valid.
					fileStorage.setSeeder(completed);
				}
				else
				{
					// An unwanted file's first and last pieces are cleared only when the neighbour
					// sharing them is not wanted too. They are marked invalid only when both files
					// ask for deletion.
					int st = (int) (offset / pieceLength);
					int end = (int) (Math.ceil((offset + torrentFile.size) / (double) pieceLength)) - 1;
					if (i > 0)
					{
						TorrentFile tf = files.get(i - 1);
						if (!selectedFiles.contains(tf) || !tf.isWanted())
						{
							pieces[st].setWanted(false);
							if (tf.isWantToDelete())
							{
								if (selectedFile != null && selectedFile.isWantToDelete())
								{
									pieces[st].setValid(false);
								}
							}
						}
					}
					else
					{
						pieces[st].setWanted(false);
						if (selectedFile != null && selectedFile.isWantToDelete())
						{
							pieces[st].setValid(false);
						}
					}

					if (end != st && i < files.size() - 1)
					{
						TorrentFile tf = files.get(i + 1);
						if (!selectedFiles.contains(tf) || !tf.isWanted())
						{
							pieces[end].setWanted(false);

							if (tf.isWantToDelete())
							{
								if (selectedFile != null && selectedFile.isWantToDelete())
								{
									pieces[end].setValid(false);
								}
							}
						}
					}
					else if (end != st)
					{
						pieces[end].setWanted(false);
						if (selectedFile != null && selectedFile.isWantToDelete())
						{
							pieces[end].setValid(false);
						}
					}

					// Interior pieces belong to this file alone, so they are cleared without
					// looking at neighbours.
					for (int p = st + 1; p <= end - 1; p++)
					{
						pieces[p].setWanted(false);
						if (selectedFile != null && selectedFile.isWantToDelete())
						{
							pieces[p].setValid(false);
						}
					}
				}
				offset += torrentFile.size;
			}
			try
			{
				bucket.close();
			}
			catch (IOException e)
			{
			}
		}
		// left becomes the total size minus the size of the pieces that are both valid and wanted.
		left = getSize() - getCompletedSize();
	}

	protected SingleFileCollectionStorage createSingleFileCollectionStorage(File parent, boolean seeder,
	    boolean external, String singleFileName, long size) throws IOException
	{
		if (external)
		{
			return new SingleFileCollectionStorage(new ExternalTorentFileStorage(
			    new File(parent.getPath(), singleFileName), size, seeder, this), size);
		}
		else
		{
			return new SingleFileCollectionStorage(
			    new FileStorage(new File(parent.getPath(), singleFileName), size, seeder), size);
		}
	}

	@Override
	public void openBucket() throws IOException
	{
		bucket.open();
	}

	@Override
	public void closeBucket() throws IOException
	{
		bucket.close();
	}

	public void updateAnnounseURLs(List<URI> newUrls) throws Exception
	{

		trackers.clear();
		// All the new URLs are stored as a single tracker tier, replacing every previous tier.
		trackers.add(newUrls);

	}

	@Override
	public boolean isNoDataFiles()
	{
		return noDataFiles;
	}

	public void fastValidate() throws IOException
	{
		// Checks one randomly chosen piece. Before init() the piece count is 0, and nextInt(0)
		// throws IllegalArgumentException.
		Piece piece = getPiece(random.nextInt(getPieceCount()));
		if (!piece.forceValidate(true))
		{
			throw new DataNotFoundExeption("Piece " + piece + " of " + getHexInfoHash() + " not valid !!");
		}
	}
}
