/*
 * Keeps the state of one remote peer for one torrent and turns its wire messages into listener
 * callbacks. The owner registers PeerActivityListener objects. It then drives choke/unchoke,
 * interest and startPieceDownload, while the network layer feeds every incoming message to
 * handleMessage. Block downloads run through a bounded queue of PieceDownloader objects, and the
 * peer's bitfield is kept in availablePieces. Metadata exchange uses extended messages: a
 * handshake that records the peer's extension ids, then ut_metadata requests and replies that feed
 * a MagnetTorrent. After clean() the session and listeners are gone and later messages are
 * ignored.
 */
package tv.tz.torrent.client.peer;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.SharedTorrentConterner;
import tv.tz.torrent.bcodec.BDecoder;
import tv.tz.torrent.bcodec.BEValue;
import tv.tz.torrent.bcodec.BEncoder;
import tv.tz.torrent.bcodec.InvalidBEncodingException;
import tv.tz.torrent.client.Piece;
import tv.tz.torrent.client.TorrentStoppedException;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.protocol.MagnetTorrent;
import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.protocol.message.BitfieldMessage;
import tv.tz.torrent.protocol.message.ChokeMessage;
import tv.tz.torrent.protocol.message.ExtendedMessage;
import tv.tz.torrent.protocol.message.HaveMessage;
import tv.tz.torrent.protocol.message.InterestedMessage;
import tv.tz.torrent.protocol.message.NotInterestedMessage;
import tv.tz.torrent.protocol.message.PeerMessage;
import tv.tz.torrent.protocol.message.PieceMessage;
import tv.tz.torrent.protocol.message.RequestMessage;
import tv.tz.torrent.protocol.message.TorrentMessageType;
import tv.tz.torrent.protocol.message.UnchokeMessage;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.BufferPool;
import tv.tz.util.Rate;

/**
 * A remote peer exchanging on a torrent.
 */
public class SharingPeer extends Peer implements MessageListener {

    /**
     * Message ids inside a ut_metadata dictionary: 0 request, 1 data, 2 reject; the string keys
     * below name the dictionary entries read and written.
     */
    private static final String UT_METADATA_EXTENSION = "ut_metadata";
    private static final int UT_METADATA_MSG_REJECT = 2;
    private static final int UT_METADATA_MSG_DATA = 1;
    private static final int UT_METADATA_MSG_REQUEST = 0;
    private static final String UT_METADATA_TOTAL_SIZE = "total_size";
    private static final String UT_METADATA_PIECE = "piece";
    private static final String UT_METADATA_MSG_TYPE = "msg_type";
    /**
     * Local extended-message ids; 1 is the id this side advertises for ut_metadata in
     * sendExtHandshake, so incoming ut_metadata messages arrive with it.
     */
    private static final int EXT_MESSAGE_ID_HANDSHAKE = 0;
    private static final int EXT_MESSAGE_ID_UT_METADATA = 1;
    private static final Logger log = LoggerFactory.getLogger(SharingPeer.class);

    //TODO make configurable
    public static final int MAX_PIPELINED_BLOCK_REQUESTS = 5;
    /**
     * Capacity of the pieceDownloaders queue, so at most one piece is being downloaded from this
     * peer at a time.
     */
    public static final int MAX_PIPELINED_PIECE_REQUESTS = 1;
    /**
     * Count of protocol violations at which the session is closed; smaller counts are only logged.
     */
    private static final int MAX_VIOLATE_PROTOCOL_COUNT = 10;

    /**
     * choking and interesting describe our side (we choke the peer, we want its data); choked and
     * interested describe the peer's side (it chokes us, it wants our data).
     */
    private boolean choking;
    private boolean interesting;
    private boolean choked;
    private boolean interested;

    protected SharedTorrentConterner torrentContainer;
    /**
     * Pieces the peer reported through HAVE and BITFIELD; null until a bitfield arrives when the
     * torrent had no pieces at construction.
     */
    private BitSet availablePieces;

    /**
     * Byte counters: download grows by each received PIECE buffer's capacity, upload by each sent
     * block's capacity.
     */
    private Rate download;
    private Rate upload;

    /**
     * Set to null by clean(), after which the fire methods must not run.
     */
    private Set<PeerActivityListener> listeners;

    /**
     * Bounded by MAX_PIPELINED_PIECE_REQUESTS; add() happens only after a remainingCapacity check
     * in startPieceDownload.
     */
    private LinkedBlockingQueue<PieceDownloader> pieceDownloaders;

    //counter for procol violation
    private int protocolViolateCount = 0;
    /**
     * Only scheduledFuture is touched in this class, and only to cancel it in clean().
     */
    private ScheduledThreadPoolExecutor executor;
    private ScheduledFuture<?> scheduledFuture;
    private boolean lucky = false;
    private Map<String, Integer> supportedExtensions = new HashMap<String, Integer>();
    /**
     * Index of the one outstanding ut_metadata block request, or null when none is pending;
     * cleared by a data reply or a matching reject.
     */
    private Integer requestedBlock;
    private BufferPool bufferPool;
    /**
     * blockDownloaded counts blocks handed to send in sendBlock; blockDownloadedApproved counts
     * those whose write future has completed.
     */
    private AtomicInteger blockDownloaded = new AtomicInteger();
    private AtomicInteger blockDownloadedApproved = new AtomicInteger();

    /**
     * Create a new sharing peer based on the peer information.
     *
     * <p>
     * Initially, we don't know what the peer has to offer, so we create an
     * empty bitfield, and we assume the peer is choking us and not
     * interested in what we have to offer.
     * </p>
     *
     * @param peer The peer information.
     * @param torrentContainer The torrent container this peer exchanges on.
     * @param executor The executor for scheduled tasks.
     */
    public SharingPeer(Peer peer, SharedTorrentConterner torrentContainer, ScheduledThreadPoolExecutor executor) {
        // The new object takes over the connection of the given Peer: the session is re-pointed at
        // this instance so later messages reach handleMessage here.
        super(peer.getAddress(), peer.getPort(), peer.getPeerId());
        this.setInfoHash(torrentContainer.getHexInfoHash());
        this.executor = executor;
        // The session must be set before init() below, because init may send the extended
        // handshake through send(), which returns null without a session.
        this.session = peer.getSession();
        this.setHaveExtensionSupport(peer.isHaveExtensionSupport());
        this.session.setPeer(this);

        this.torrentContainer = torrentContainer;
        listeners = new HashSet<PeerActivityListener>();

        // For a torrent whose piece count is zero (for example before metadata is known) no bitset
        // is made, and HAVE messages are ignored until a BITFIELD supplies one.
        if (this.torrentContainer.getTorrent().getPieceCount() > 0) {
            this.availablePieces = new BitSet(this.torrentContainer.getTorrent().getPieceCount());
        }

        this.init();
    }

    /**
     * Releases everything this peer holds: listeners, the scheduled task, queued downloaders and
     * the torrent and session references. Because session becomes null, handleMessage returns at
     * once afterwards, and send() returns null.
     */
    @Override
    public void clean() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        if (scheduledFuture != null) {
            try {
                scheduledFuture.cancel(true);
            } catch (Throwable t) {
                log.warn("Error:", t);
            }
            scheduledFuture = null;
        }
        cleanDownloaders();
        torrentContainer = null;
        this.session = null;
    }

    /**
     * Cleans each queued downloader and empties the queue while holding the queue's own monitor,
     * the same lock the PIECE branch of handleMessage uses.
     */
    public void cleanDownloaders() {
        synchronized (pieceDownloaders) {
            for (PieceDownloader pieceDownloader : pieceDownloaders) {
                pieceDownloader.clean();
            }
            pieceDownloaders.clear();
        }
    }


    /**
     * Listeners receive every fire* callback; the set is a HashSet, so adding the same listener
     * twice has no effect.
     */
    public void register(PeerActivityListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Get this peer's download rate tracker.
     *
     * <p>
     * The rate is updated every time a PIECE message is received from this
     * peer.
     * </p>
     *
     * @return A {@link Rate} object that can be used to query the download
     * rate for this peer.
     */
    public Rate getDLRate() {
        return this.download;
    }

    /**
     * Get this peer's upload rate tracker.
     *
     * <p>
     * Every time a piece message is sent to the peer, we record the amount of
     * data sent in the buffer, so that we can compute the upload rate to this
     * peer.
     * </p>
     *
     * @return A {@link Rate} object that can be used to query the upload rate
     * for this peer.
     */
    public Rate getULRate() {
        return this.upload;
    }

    /**
     * Reset the peer state and counters to a zero state.
     */
    public void init() {
        // Both sides start choked and not interested, matching the protocol's initial state; the
        // rates start from zero.
        this.choking = true;
        this.interesting = false;
        this.choked = true;
        this.interested = false;

        this.download = new Rate();
        this.download.reset();
        this.upload = new Rate();
        this.upload.reset();

        // A new queue is created here, so the capacity limit applies from a fresh start after each
        // init().
        this.pieceDownloaders = new LinkedBlockingQueue<PieceDownloader>(MAX_PIPELINED_PIECE_REQUESTS);

        // The extended handshake goes out only when the connection reported extension support; the
        // peer's reply then fills supportedExtensions.
        if (isHaveExtensionSupport()) {
            sendExtHandshake();
        }
    }

    /**
     * Choke this peer.
     *
     * <p>
     * Marks this peer as choked, and sends a CHOKE message to tell the peer
     * we are choking it.
     * </p>
     */
    public void choke() {
        // Sends CHOKE only on a state change, so repeated calls are free; listeners get the same
        // handlePeerChoked callback used when the peer chokes us.
        if (!this.choking) {
            log.trace("Choking {}", this);
            this.send(new ChokeMessage());
            this.choking = true;
            this.firePeerChoked();
        }
    }

    /**
     * Unchoke this peer.
     *
     * <p>
     * Marks this peer as not choked, and sends an UNCHOKE message to tell the
     * peer we're not choking it anymore.
     * </p>
     */
    public void unchoke() {
        if (this.choking) {
            log.trace("Unchoking {}", this);
            // Cleared before sending, so a request answering the UNCHOKE is never taken for a
            // request made while choked.
            this.choking = false;
            this.send(new UnchokeMessage());
        }
    }

    /**
     * Are we choking this peer?
     *
     * @return true if we are choking this peer, false otherwise.
     */
    public boolean isChoking() {
        return this.choking;
    }

    /**
     * Like choke(), both methods send only when the flag changes, so callers may invoke them on
     * every scheduling pass.
     */
    public void interesting() {
        if (!this.interesting) {
            log.trace("Telling {} we're interested.", this);
            this.send(new InterestedMessage());
            this.interesting = true;
        }
    }

    public void notInteresting() {
        if (this.interesting) {
            log.trace("Telling {} we're no longer interested.", this);
            this.send(new NotInterestedMessage());
            this.interesting = false;
        }
    }

    /**
     * Is the peer interesting?
     *
     * @return true is the peer is interesting to us, false otherwise.
     */
    public boolean isInteresting() {
        return this.interesting;
    }

    /**
     * Is the peer choked?
     *
     * @return true is the peer has choked us, false otherwise.
     */
    public boolean isChoked() {
        return this.choked;
    }

    /**
     * Is the peer interested?
     *
     * @return true is the peer is interested in our data, false otherwise.
     */
    public boolean isInterested() {
        return this.interested;
    }

    /**
     * Returns a copy of the peer available pieces bit field.
     *
     * @return The pieces this peer is reported to have.
     */
    public BitSet getAvailablePieces() {
        // Returns an empty set instead of null when the peer's pieces are unknown; the copy is
        // taken under the bitset's lock so callers can read it without locking.
        if (this.availablePieces == null) {
            return new BitSet();
        }
        synchronized (this.availablePieces) {
            return (BitSet) this.availablePieces.clone();
        }
    }

    /**
     * A peer with a zero piece count is never a seed; otherwise it is one when it reports every
     * piece, e.g. 120 of 120 set bits.
     */
    public synchronized boolean isSeed() {
        if (this.availablePieces == null) {
            return false;
        }
        if (this.torrentContainer.getTorrentInfo().getPieceCount() > 0
                && this.getAvailablePieces().cardinality() == this
                .torrentContainer.getTorrentInfo().getPieceCount()) {
            return true;
        }
        return false;
    }


    /**
     * Sends our completed pieces as a BITFIELD only when at least one is complete; with none the
     * message is skipped.
     */
    public synchronized void sendBitfild() {
        BitSet pieces = torrentContainer.getTorrent().getCompletedPieces();
        if (pieces.cardinality() > 0) {
            this.send(new BitfieldMessage(pieces, torrentContainer.getTorrent().getPieceCount()));
        }
    }

    /**
     * Closes the session at most once; later calls find session null and do nothing. Listeners are
     * not notified here, which handleDisconnect does.
     */
    public void disconnect(boolean force) {
        synchronized (this) {
            if (this.session != null) {
                this.session.close();
                this.session = null;

            }
        }
    }

    /**
     * Listeners are notified before clean(), because clean() sets the listener set to null.
     */
    public void handleDisconnect() {
        this.firePeerDisconnected();
        this.clean();
    }


    /**
     * send a message to the peer.
     *
     * <p>
     * Writes the message to the session connection; does nothing and
     * returns null when there is no session.
     * </p>
     *
     * @param message The message to send.
     */
    public ChannelFuture send(PeerMessage message) throws IllegalStateException {
        // A missing session is treated as a quiet no-op (null future), but a session that exists
        // and is no longer connected raises IllegalStateException.
        if (this.session == null)
            return null;

        if (!this.session.isConnected()) {
            throw new IllegalStateException("IOSession closed");
        }
        // The write is asynchronous: the returned future completes when the netty channel has
        // processed the message.
        ChannelFuture writeFuture = this.session.getConnection().writeAndFlush(message);
        return writeFuture;
    }

    /**
     * Starts downloading a piece from this peer unless that piece index is already queued or the
     * queue is full; returns true only when a downloader was added. With capacity 1 the second
     * call before the first piece finishes returns false.
     */
    public boolean startPieceDownload(Piece piece) throws IllegalStateException {
        synchronized (this) {
            for (PieceDownloader pieceDownloader : pieceDownloaders) {
                if (pieceDownloader.getPiece().getIndex() == piece.getIndex()) {
                    return false;
                }
            }
            // The downloader is queued before listeners hear about the request and before any
            // block is requested, so a PIECE reply always finds it in the queue.
            if (pieceDownloaders.remainingCapacity() > 0) {
                PieceDownloader pieceDownloader = new PieceDownloader(this, piece);
                pieceDownloaders.add(pieceDownloader);
                firePieceRequested(piece);
                pieceDownloader.requestNextBlocks();
            } else {
                return false;
            }
        }

        // Checked outside the lock; with the default capacity of 1 the queue is full after adding,
        // so firePeerReady is not called here and readiness is signalled again when the piece
        // finishes.
        if (pieceDownloaders.remainingCapacity() > 0) {
            firePeerReady();
        }
        return true;
    }

    /**
     * Sends the ut_metadata request and records the index as outstanding; always returns false,
     * whatever the peer later answers.
     */
    public boolean startMetainfoBlockDownload(int index) {
        sendUTMetadataRequest(index);
        this.requestedBlock = index;
        return false;
    }


    /**
     * Dispatches one incoming message by type, updating the choke/interest flags, the bitfield,
     * the downloaders or the metadata state, then notifying listeners. Messages that arrive after
     * clean() or disconnect() are dropped because session is null.
     */
    @Override
    public void handleMessage(final PeerMessage msg) {
        synchronized (this) {
            if (this.session == null) {
                return;
            }
        }


        switch (msg.getType()) {
            case CHOKE:
                synchronized (this) {
                    this.choked = true;
                }


                this.firePeerChoked();
                break;
            case UNCHOKE:
                synchronized (this) {
                    this.choked = false;
                    log.trace("Peer {} is now accepting requests.", this);

                }
                this.firePeerReady();
                break;
            case INTERESTED:
                this.handleInterested(true);
                break;
            case NOT_INTERESTED:
                this.handleInterested(false);
                break;
            case HAVE:
                HaveMessage have = (HaveMessage) msg;
                // HAVE is ignored while the bitfield is unknown, so availability stays empty until
                // a BITFIELD arrives.
                if (this.availablePieces == null) {
                    return;
                }

                synchronized (this.availablePieces) {
                    this.availablePieces.set(have.getPieceIndex());

                    log.trace(
                            "Peer {} now has {} [{}/{}].",
                            new Object[]{
                                    this,
                                    have.getPieceIndex(),
                                    this.availablePieces.cardinality(),
                                    this.torrentContainer
                                            .getTorrentInfo().getPieceCount()
                            });

                }
                // Listeners receive the torrent's Piece object for the announced index, not just
                // the number.
                Piece havePiece = this.torrentContainer.getTorrent().getPiece(have.getPieceIndex());
                this.firePieceAvailabity(havePiece);
                break;
            case BITFIELD:
                BitfieldMessage bitfield = (BitfieldMessage) msg;

                // The received bitset replaces the current one outright, which also creates it
                // when it was null.
                this.availablePieces = bitfield.getBitfield();
                log.trace(
                        "Recorded bitfield from {} with {} pieces(s) [{}/{}].",
                        new Object[]{
                                this,
                                bitfield.getBitfield().cardinality(),
                                this.availablePieces.cardinality(),
                                this.torrentContainer
                                        .getTorrentInfo().getPieceCount()
                        });
                this.fireBitfieldAvailabity();
                break;
            case REQUEST:
                RequestMessage request = (RequestMessage) msg;
                this.handleBlockRequest(request);
                break;
            case PIECE:
                PieceMessage pieceMessage = (PieceMessage) msg;
                // The rate counts the buffer's capacity, so the whole received block size is
                // recorded even if the block turns out to be unwanted.
                this.download.add(pieceMessage.getBuffer().capacity());
                try {
                    Piece piece = null;
                    // Each queued downloader is offered the block; the first one that returns a
                    // non-null Piece has finished that piece and is removed. A null result for all
                    // of them means the block was stored but no piece is complete yet.
                    synchronized (pieceDownloaders) {
                        for (PieceDownloader pieceDownloader : pieceDownloaders) {
                            piece = pieceDownloader.handleNewBlock(pieceMessage);
                            if (piece != null) {
                                pieceDownloaders.remove(pieceDownloader);
                                break;
                            }
                        }
                    }


                    if (piece != null) {

                        // An invalid finished piece counts as a protocol violation; listeners are
                        // still told it completed and can check isValid themselves.
                        if (!piece.isValid()) {
                            handleViolateProtocol("Peer {} exceed max invalid piece count, terminating exchange.");
                        }

                        // Removes and cleans any other downloader still holding the same piece
                        // index, so the finished piece is no longer tracked as requested.
                        Iterator<PieceDownloader> iterator = pieceDownloaders.iterator();
                        while (iterator.hasNext()) {
                            PieceDownloader pieceDownloader = iterator.next();
                            if (pieceDownloader.getPiece().getIndex() == piece.getIndex()) {
                                pieceDownloader.clean();
                                iterator.remove();
                            }
                        }

                        // Ready is signalled before completion so listeners can pick the next
                        // piece for this peer right away.
                        this.firePeerReady();
                        this.firePieceCompleted(piece);
                    } else {
                        // Fired for every received block that did not complete a piece, not only
                        // the first one.
                        this.fireFirstBlockCompleted();
                    }
                } catch (IOException ioe) {
                    this.fireIOException(ioe);
                } finally {
                    // The pooled buffer is freed in every case, after success, an IOException or a
                    // completed piece, so the pool never loses it.
                    pieceMessage.getBuffer().free();
                }
                break;
            case EXTENDED:
                try {
                    // Any failure while decoding an extended message is logged and swallowed, so
                    // the connection keeps running.
                    handleExtendedMessage((ExtendedMessage) msg);
                } catch (Exception e) {
                    log.warn("Error processing extended message:", e);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Only records the peer's interest; no message is sent and no listener is called.
     */
    protected void handleInterested(boolean interested) {
        synchronized (this) {
            this.interested = interested;
        }
    }

    /**
     * Handle a new piece block request from this peer.
     *
     * @param request The request object describing the piece block to read.
     */
    protected void handleBlockRequest(RequestMessage request) {
        // A request is served only when isViolateProtocol finds nothing wrong; a rejected request
        // is simply dropped, and the violation is counted.
        if (this.isViolateProtocol(request)) return;
        processBlockRequest(request);
    }

    protected void processBlockRequest(RequestMessage request) {
        try {
            Piece p = this.torrentContainer.getTorrent().getPiece(request.getPiece());
            // The bounds check is done in long so that a large offset plus length cannot wrap to a
            // negative int. Example: piece length 32768, offset 16384, length 16384 gives 32768,
            // which is allowed; length 16385 would be a violation.
            if (request.getOffset() < 0 || request.getLength() < 0
                    || (long) request.getOffset() + request.getLength() > p.getLength()) {
                this.handleViolateProtocol("Peer " + this + " violated protocol (invalid request: " + request + " piece:" + p + " length=" + p.getLength() + ", terminating exchange.");
                return;
            }

            // The block is read from storage into a pooled buffer and handed straight to
            // sendBlock; an IOException goes to listeners through fireIOException.
            BufferPool.PooledBuffer buffer = p.read(request.getOffset(),
                    request.getLength());

            this.sendBlock(request, p, buffer);
        } catch (IOException ioe) {
            this.fireIOException(ioe);
        }
    }

    /**
     * Sends one block, updates the upload rate and counters, and tells listeners when the last
     * block of the piece is sent.
     */
    protected void sendBlock(RequestMessage request, Piece piece, BufferPool.PooledBuffer buffer) {
        ChannelFuture writeFuture = this.send(new PieceMessage(request.getPiece(), request.getOffset(), buffer));
        // send() returns null once the session is gone
        if (writeFuture != null) {
            // operationComplete runs once the write finishes, whether it succeeded or failed, so
            // the approved counter counts finished writes.
            writeFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    SharingPeer.this.blockDownloadedApproved.incrementAndGet();
                }
            });
        }
        // Upload and blockDownloaded are counted even when send() returned null because the
        // session was gone.
        this.upload.add(buffer.capacity());
        blockDownloaded.incrementAndGet();
        // A block whose end reaches the piece size is the last one: piece size 32768 with offset
        // 16384 and length 16384 fires handlePieceSent.
        if (request.getOffset() + request.getLength() == piece.size()) {
            this.firePieceSent(piece);
        }
    }

    /**
     * Returns true and counts a violation when we are choking the peer, when our copy of the piece
     * is not valid, or when the requested length exceeds 524288 bytes; checks stop at the first
     * failure.
     */
    protected boolean isViolateProtocol(RequestMessage request) {
        if (this.isChoking()) {
            this.handleViolateProtocol("Peer {} violated protocol (requested piece while was choked), terminating exchange.");
            return true;
        }
        if (!this.torrentContainer.getTorrent().getPiece(request.getPiece()).isValid()) {
            this.handleViolateProtocol("Peer {} violated protocol (requested piece which we don't have), terminating exchange.");
            return true;
        }

        if (request.getLength() > 524288) {
            this.handleViolateProtocol("Peer {} requested a block too big, terminating exchange.");
            return true;
        }
        return false;
    }


    /**
     * Decodes the payload as a bencoded dictionary and routes it by extended id. For ut_metadata,
     * the same stream is passed on so the raw block bytes following the dictionary can be read.
     */
    private void handleExtendedMessage(ExtendedMessage msg) throws InvalidBEncodingException, IOException {
        BufferPool.PooledBuffer payload = msg.getPayload();
        // The stream is limited to the payload's capacity, so only that many bytes of the backing
        // array are read.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(payload.getByteArray(), 0, payload.getCapacity());
        switch (msg.getExtendedId()) {
            case EXT_MESSAGE_ID_HANDSHAKE:
                Map<String, BEValue> decoded = new BDecoder(byteArrayInputStream).bdecode().getMap();
                handleExtendedHandshake(decoded);
                break;
            case EXT_MESSAGE_ID_UT_METADATA:
                Map<String, BEValue> utMetadataMsg = new BDecoder(byteArrayInputStream).bdecode().getMap();
                handleUtMetadataMessage(utMetadataMsg, byteArrayInputStream);
                break;
        }
    }

    /**
     * The "m" dictionary replaces the known extension ids as a whole; entries with id 0 or less
     * are left out, so an extension the peer lists as 0 is treated as unsupported.
     */
    private void handleExtendedHandshake(Map<String, BEValue> extHandshake) throws InvalidBEncodingException {
        BEValue m = extHandshake.get("m");
        if (m != null) {
            supportedExtensions.clear();
            Map<String, BEValue> extensionsMap = m.getMap();
            for (String extName : extensionsMap.keySet()) {
                int extensionId = extensionsMap.get(extName).getInt();
                if (extensionId > 0) {
                    supportedExtensions.put(extName, extensionId);
                }
            }
        }

        // metadata_size is forwarded only when the torrent is a MagnetTorrent; for a regular
        // torrent it is ignored.
        BEValue metadataSizeValue = extHandshake.get("metadata_size");
        if (metadataSizeValue != null) {
            SharedTorrent torrent = getTorrentContainer().getTorrent();
            if (torrent instanceof MagnetTorrent) {
                MagnetTorrent magnetTorrent = (MagnetTorrent) torrent;
                int metadatasize = metadataSizeValue.getInt();
                magnetTorrent.handleMetadataSize(metadatasize);
            }
        }

        // Listeners learn that extended messages can be sent only when the peer declared at least
        // one usable extension.
        if (supportedExtensions.size() > 0) {
            this.fireExtPeerReady(this);
        }
    }

    /**
     * Handles the three ut_metadata message kinds; a missing msg_type or piece entry is logged and
     * the message dropped.
     */
    private void handleUtMetadataMessage(Map<String, BEValue> utMetadataMsg, InputStream payload) throws InvalidBEncodingException {
        BEValue msgTypeValue = utMetadataMsg.get(UT_METADATA_MSG_TYPE);
        if (msgTypeValue == null) {
            log.warn("Invalid utMetadataMsg");
            return;
        }
        switch (msgTypeValue.getInt()) {
            case UT_METADATA_MSG_REQUEST:
                BEValue requestedPieceValue = utMetadataMsg.get(UT_METADATA_PIECE);
                if (requestedPieceValue == null) {
                    log.warn("Invalid utMetadataMsg");
                    return;
                }
                // Metadata requests from the peer are always answered with a reject for the same
                // piece.
                sendUTMetadataReject(requestedPieceValue.getInt());
                break;
            case UT_METADATA_MSG_DATA:
                // Number of raw bytes to read after the dictionary: total_size when present,
                // otherwise 16384.
                int blockSize = 16384;
                BEValue pieceValue = utMetadataMsg.get(UT_METADATA_PIECE);
                if (pieceValue == null) {
                    log.warn("Invalid utMetadataMsg");
                    return;
                }
                BEValue blockSizeValue = utMetadataMsg.get(UT_METADATA_TOTAL_SIZE);
                if (blockSizeValue != null) {
                    blockSize = blockSizeValue.getInt();
                }
                SharedTorrent torrent = getTorrentContainer().getTorrent();
                if (torrent instanceof MagnetTorrent) {
                    MagnetTorrent magnetTorrent = (MagnetTorrent) torrent;
                    ByteBuffer byteBuffer = ByteBuffer.allocate(16384);
                    // Copies byte by byte from the stream; when the stream ends before the count
                    // is reached, the copy stops early and a shorter block is passed on.
                    for (int i = 0; i < blockSize; i++) {
                        int read = -1;
                        try {
                            read = payload.read();
                        } catch (IOException e) {
                        }
                        if (read < 0) {
                            log.warn("data size lesser then block size !!");
                            break;
                        }
                        byteBuffer.put((byte) read);
                    }
                    // flip() sets the limit to the bytes written, so the MagnetTorrent sees
                    // exactly the copied data.
                    byteBuffer.flip();
                    // The request counts as answered before the block is handed over, so a
                    // following fireExtPeerReady may schedule the next block.
                    requestedBlock = null;
                    magnetTorrent.handleNewBlock(pieceValue.getInt(), byteBuffer);
                    if (magnetTorrent.isMetadataCompleted()){
                        fireMetadataCompleted();
                    }else {
                        this.fireExtPeerReady(this);
                    }
                }
                break;
            case UT_METADATA_MSG_REJECT:
                BEValue rejecedPieceValue = utMetadataMsg.get(UT_METADATA_PIECE);
                if (rejecedPieceValue == null) {
                    log.warn("Invalid utMetadataMsg");
                    return;
                }
                // Only a reject for the outstanding index clears it and frees the peer for a new
                // request.
                if (requestedBlock != null && requestedBlock == rejecedPieceValue.getInt()){
                    requestedBlock = null;
                    this.fireExtPeerReady(this);
                }else {
                    log.warn("Invalid Reject. We not requested block {}. requestedBlock={}" , rejecedPieceValue.getInt(), requestedBlock);
                    // A reject with no request outstanding still signals readiness; a reject for a
                    // different index while one is pending leaves the pending request in place.
                    if (requestedBlock == null){
                        this.fireExtPeerReady(this);
                    }
                }
                break;
        }
    }

    /**
     * Advertises ut_metadata under local id 1, the id handleExtendedMessage expects on incoming
     * ut_metadata messages.
     */
    private void sendExtHandshake() {
        HashMap<String, BEValue> handshakeMap = new HashMap<String, BEValue>();
        HashMap<String, BEValue> mMap = new HashMap<String, BEValue>();
        mMap.put(UT_METADATA_EXTENSION, new BEValue(EXT_MESSAGE_ID_UT_METADATA));
        handshakeMap.put("m", new BEValue(mMap));
        sendExtMessage(handshakeMap, EXT_MESSAGE_ID_HANDSHAKE);
    }

    /**
     * destId is the extended id the message is sent with: 0 for the handshake, otherwise the id
     * the peer advertised. Encoding errors are logged and nothing is sent.
     */
    private void sendExtMessage(HashMap<String, BEValue> mMap, int destId) {
        ExtendedMessage extendedMessage = new ExtendedMessage(destId);
        try {
            ByteBuffer byteBuffer = BEncoder.bencode(mMap);
            BufferPool.PooledBuffer pooledBuffer = this.getBufferPool().wrap(byteBuffer);
            extendedMessage.setPayload(pooledBuffer);
            this.send(extendedMessage);
        } catch (IOException e) {
            log.error("Error:", e);
        }
    }

    /**
     * Both senders address the peer by the ut_metadata id it advertised in its handshake, so they
     * need that handshake to have arrived first.
     */
    private void sendUTMetadataReject(int index) {
        HashMap<String, BEValue> mMap = new HashMap<String, BEValue>();
        mMap.put(UT_METADATA_MSG_TYPE, new BEValue(UT_METADATA_MSG_REJECT));
        mMap.put(UT_METADATA_PIECE, new BEValue(index));
        sendExtMessage(mMap, supportedExtensions.get(UT_METADATA_EXTENSION));
    }

    private void sendUTMetadataRequest(int index) {
        HashMap<String, BEValue> mMap = new HashMap<String, BEValue>();
        mMap.put(UT_METADATA_MSG_TYPE, new BEValue(UT_METADATA_MSG_REQUEST));
        mMap.put(UT_METADATA_PIECE, new BEValue(index));
        sendExtMessage(mMap, supportedExtensions.get(UT_METADATA_EXTENSION));
    }


    /**
     * Every call raises the count; the message is logged at info until the count reaches
     * MAX_VIOLATE_PROTOCOL_COUNT, when it is logged at warn and the session is closed. With the
     * limit of 10, violations 1 to 9 are only logged and the 10th disconnects; the count never
     * goes down.
     */
    private synchronized void handleViolateProtocol(String message) {
        protocolViolateCount++;
        if (protocolViolateCount >= MAX_VIOLATE_PROTOCOL_COUNT) {
            log.warn(message, this);
            this.disconnect(true);
        } else {
            log.info(message, this);
        }
    }


    /**
     * called when the peer chokes.
     */
    private void firePeerChoked() {
        // Each fire method calls its listener method on every registered listener in turn, on the
        // calling thread.
        for (PeerActivityListener listener : this.listeners) {
            listener.handlePeerChoked(this);
        }
    }

    /**
     * Notifies listeners that this peer is ready.
     */
    private void firePeerReady() {
        for (PeerActivityListener listener : this.listeners) {
            listener.handlePeerReady(this);
        }
    }

    /**
     * Notifies listeners that this peer is ready for extension messages.
     */
    private void fireExtPeerReady(SharingPeer sharingPeer) {
        for (PeerActivityListener listener : this.listeners) {
            listener.handleExtPeerReady(sharingPeer);
        }
    }

    /**
     * Notifies listeners that the metadata is completed.
     */
    private void fireMetadataCompleted() {
        for (PeerActivityListener listener : this.listeners) {
            listener.handleMetadataCompleted();
        }
    }


    /**
     * piece notify.
     */
    private void firePieceAvailabity(Piece piece) {
        for (PeerActivityListener listener : this.listeners) {
            listener.handlePieceAvailability(this, piece);
        }
    }

    /**
     * bitfield availavle notify.
     */
    private void fireBitfieldAvailabity() {
        for (PeerActivityListener listener : this.listeners) {
            listener.handleBitfieldAvailability(this, this.getAvailablePieces());
        }
    }

    /**
     * piece sent notify.
     */
    private void firePieceSent(Piece piece) {
        for (PeerActivityListener listener : this.listeners) {
            listener.handlePieceSent(this, piece);
        }
    }

    /**
     * piece request notify.
     */
    private void firePieceRequested(Piece piece) {
        for (PeerActivityListener listener : this.listeners) {
            listener.handlePieceRequested(this, piece);
        }
    }

    /**
     * piece completed notify.
     */
    private void firePieceCompleted(Piece piece) throws IOException {
        for (PeerActivityListener listener : this.listeners) {
            listener.handlePieceCompleted(this, piece);
        }
    }

    private void fireFirstBlockCompleted() throws IOException {
        for (PeerActivityListener listener : this.listeners) {
            listener.handleBlockCompleted(this);
        }
    }

    /**
     * peer disconnected notify.
     */
    private void firePeerDisconnected() {
        for (PeerActivityListener listener : this.listeners) {
            listener.handlePeerDisconnected(this);
        }
    }

    /**
     * IO Error notify.
     */
    private void fireIOException(IOException ioe) {
        // A TorrentStoppedException is only logged; every other IOException goes to the listeners.
        if (!(ioe instanceof TorrentStoppedException)) {
            for (PeerActivityListener listener : this.listeners) {
                listener.handleIOException(this, ioe);
            }
        } else {
            log.warn("IO Error:", ioe.getMessage());
            log.debug("IO Error:", ioe);
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(super.toString());
        // Capital letters mean true: the first pair is choked and interested (the peer's side),
        // the second choking and interesting (ours), e.g. "[Ci|ci]".
        s.append(" [")
                .append(this.choked ? "C" : "c")
                .append(this.interested ? "I" : "i")
                .append("|")
                .append(this.choking ? "C" : "c")
                .append(this.interesting ? "I" : "i")
                .append("]");
        s.append("  id: ").append(getStringPeerId());
        return s.toString();
    }

    public SharedTorrentConterner getTorrentContainer() {
        return this.torrentContainer;
    }

    /**
     * Builds a new set from the queued downloaders' pieces, so callers may change it without
     * affecting the queue.
     */
    public Set<Piece> getRequestedPieces() {
        Set<Piece> pieces = new HashSet<Piece>();
        for (PieceDownloader pieceDownloader : pieceDownloaders) {
            pieces.add(pieceDownloader.getPiece());
        }
        return pieces;
    }

    /**
     * Returns null, not an empty set, when no metadata block is outstanding; otherwise a
     * one-element set with its index.
     */
    public Set<Integer> getRequestedBlocks() {
        if (this.requestedBlock == null) {
            return null;
        }
        HashSet<Integer> objects = new HashSet<Integer>();
        objects.add(this.requestedBlock);
        return objects;
    }

    /**
     * Arguments are compared in reverse (b against a), so sorting yields the reverse of Rate's
     * natural order for download rates.
     */
    public static class DLRateComparator implements Comparator<SharingPeer> {

        @Override
        public int compare(SharingPeer a, SharingPeer b) {
            return b.getDLRate().compareTo(a.getDLRate());
        }
    }

    /**
     * Same reversed comparison for upload rates.
     */
    public static class ULRateComparator implements Comparator<SharingPeer> {

        @Override
        public int compare(SharingPeer a, SharingPeer b) {
            return b.getULRate().compareTo(a.getULRate());
        }
    }

    /**
     * The lucky flag is only stored and returned here; it does not change any behaviour of this
     * class.
     */
    public boolean isLucky() {
        return lucky;
    }

    public void setLucky(boolean lucky) {
        this.lucky = lucky;
    }

    /**
     * The pool is looked up from the application context on first use and then cached.
     */
    private BufferPool getBufferPool() {
        if (this.bufferPool == null) {
            this.bufferPool = AplicationContextHolder.getBean(BufferPool.class);
        }
        return bufferPool;
    }

    /**
     * Both counters are AtomicIntegers, so they can be read from any thread while writes complete
     * on the channel's thread.
     */
    public int getBlockDownloaded() {
        return blockDownloaded.get();
    }

    public int getBlockDownloadedApproved() {
        return blockDownloadedApproved.get();
    }
}
