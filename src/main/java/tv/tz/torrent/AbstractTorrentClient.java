package tv.tz.torrent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.client.IncomingConnectionListener;
import tv.tz.torrent.client.Piece;
import tv.tz.torrent.client.TorrentStat;
import tv.tz.torrent.client.peer.PeerActivityListener;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.util.Rate;

/**
 * BitTorrent client implementation.
 */
public abstract class AbstractTorrentClient extends Observable implements Runnable,
        IncomingConnectionListener, PeerActivityListener, SharedTorrentConterner {

    public static enum ClientState {
        WAITING,
        VALIDATING,
        DOWNLOADING,
        SEEDING,
        ERROR,
        DONE,
        PAUSE
    }

    private static final Logger logger =
            LoggerFactory.getLogger(AbstractTorrentClient.class);

    /**
     * Peers unchoking frequency, in seconds.
     */
    protected static final int UNCHOKING_FREQUENCY = 10;
    /**
     * Number of main loop iterations between optimistic unchokes.
     */
    protected static final int OPTIMISTIC_UNCHOKE_ITERATIONS = 3;
    /**
     * Number of main loop iterations between peer rate resets.
     */
    protected static final int RATE_COMPUTATION_ITERATIONS = 2;
    /**
     * Prefix of generated peer IDs.
     */
    public static final String BITTORRENT_ID_PREFIX = "-HZ0308-";
    /**
     * Shared torrent.
     */
    protected SharedTorrent torrent;
    //Used for torrents operations from pool threads pool
    protected Object torrentLock = new Object();
    /**
     * Current client state.
     */
    protected ClientState state;
    /**
     * Built on first use by getSelf().
     */
    protected Peer self;
    /**
     * Pool of worker threads.
     */
    protected TorrentSubroutineScheduledThreadPoolExecutor executor;
    /**
     * The connection handler for receiving new connections.
     */
    protected ConnectionHandler connectionHandler;
    /**
     * Connected peers for the torrent.
     */
    protected ConcurrentMap<String, SharingPeer> connected;
    /**
     * Guards the lookup-then-put in handleNewPeerConnection and the removals in
     * handlePeerDisconnected, so two handshakes from the same peer cannot both be added.
     */
    protected Object connectionLock = new Object();
    /**
     * Random generator for picking the optimistically unchoked peer.
     */
    private Random random;
    /**
     * Number of optimistic unchoke loop iterations
     */
    private int optimisticIterations;
    /**
     * Number of rate computation loop iterations
     */
    private int rateComputationIterations;
    protected ScheduledFuture<?> mainLoopTask;
    protected TorrentStat torrentStat = new TorrentStat();

    /**
     * Initialize a new BitTorrent client.
     */
    public AbstractTorrentClient(ConnectionHandler connectionHandler,
            TorrentSubroutineScheduledThreadPoolExecutor executor)
            throws UnknownHostException, IOException {
        this.connectionHandler = connectionHandler;
        this.executor = executor;

        // Initialize other more internal attributes
        this.state = ClientState.WAITING;

        this.connected = new ConcurrentHashMap<String, SharingPeer>();

        this.random = new Random(System.currentTimeMillis());
    }

    @Override
    public boolean isReady() {
        // True while DOWNLOADING whatever the torrent is, or while SEEDING with a torrent present.
        if ((state != ClientState.DOWNLOADING) && (state != ClientState.SEEDING || getTorrent() == null)) {
            return false;
        }
        return true;
    }

    public void init() {
        /*
         * Register this client with the connection handler.
         */
        connectionHandler.register(getHexInfoHash(), this);

        logger.info("BitTorrent client for {} started...",
                getTorrentInfo().getHexInfoHash());
    }

    protected void initSelfPeer() {
        // The prefix is 8 chars and the last UUID group is 12 hex chars, which gives the 20-char
        // peer id BitTorrent expects. ISO-8859-1 maps each char to one byte, so the id is 20
        // bytes.
        String id = BITTORRENT_ID_PREFIX
                + UUID.randomUUID().toString().split("-")[4];
        try {
            this.self = new Peer(connectionHandler.getHost(),
                    (short) connectionHandler.getPort(),
                    ByteBuffer.wrap(id.getBytes("ISO-8859-1")));
        } catch (UnsupportedEncodingException e) {
        }
    }

    public static String getCachePeerId(String infohash, long cacheId) {

        // The id is the 8-char prefix, 10 chars of infohash and 2 base-32 chars of cacheId, 20 in
        // all. For example 5 gives "05", 40 gives "18" (1*32+8), and 1024 gives "100", which is
        // cut to "10" with a warning. Only 0..1023 map one to one. infohash needs at least 10
        // chars or substring throws.
        String idPart = Long.toString(cacheId, 32);

        if (idPart.length() < 2) {
            idPart = "0" + idPart;
        } else if (idPart.length() > 2) {
            idPart = idPart.substring(0, 2);
            logger.warn("INVALID cacheid {} !!!!!!", cacheId);
        }

        return BITTORRENT_ID_PREFIX
                + infohash.substring(0, 10)
                + idPart;
    }

    /**
     * Change the current client state and notify observers.
     */
    protected synchronized void setState(ClientState state) {
        logger.debug("setState to " + state);

        // Observable only notifies after setChanged, so observers hear about real changes only.
        // updateActiveTorrentState still runs on every call.
        if (this.state != state) {
            this.setChanged();
        }

        // This tests the new state, so the warning is logged whenever ERROR is entered.
        if (state.equals(ClientState.ERROR)) {
            logger.warn("Overriding error state to " + state);
        }
        this.state = state;
        this.notifyObservers(this.state);
        updateActiveTorrentState();
    }

    public ClientState getState() {
        return this.state;
    }

    /**
     * tell client start download
     */
    public void download() {
        share();
    }

    public void initPaused() {
        // The torrent is initialised once. Any failure is logged, and the finally block then puts
        // a still uninitialised torrent into ERROR and closes it.
        try {
            if (!getTorrent().isInitialized()) {
                getTorrent().init();
                setState(ClientState.VALIDATING);
            }
        } catch (Exception e) {
            logger.warn("Can't init paused torrent", e);
        } finally {
            if (!getTorrent().isInitialized()) {
                setState(ClientState.ERROR);
                getTorrent().close();
                return;
            }
        }

    }

    /**
     * Schedule the main client loop.
     */
    public synchronized void share() {
        // The first run comes after 10 s, and each later run starts 10 s after the previous one
        // ends.
        this.mainLoopTask = executor.scheduleWithFixedDelay(this,
                UNCHOKING_FREQUENCY, UNCHOKING_FREQUENCY, TimeUnit.SECONDS);
    }

    /**
     * Stop the client: close all peer connections and the torrent.
     */
    public void pause() {
        stop(false);
    }

    public synchronized void stop(boolean wait) {
        // The handler is stopped before the torrent is closed, so no loop run or new peer touches
        // a closed torrent.
        stopHandler();
        closeTorrent();
    }

    public void closeTorrent() {

        getTorrent().close();
        // Completion is read after close. The result picks DONE or PAUSE.
        boolean complete = getTorrent().isComplete();

        if (complete) {
            setState(ClientState.DONE);
        } else {
            setState(ClientState.PAUSE);
        }
        updateActiveTorrentState();
    }

    public void stopHandler() {


        // Unregister first so the connection handler passes no more peers to this client while the
        // rest are being disconnected.
        connectionHandler.unregister(getHexInfoHash());

        logger.debug("Stopping BitTorrent client connection service "
                + "and announce threads...");

        if (mainLoopTask != null) {
            // true interrupts a loop run in progress.
            mainLoopTask.cancel(true);
            mainLoopTask = null;
        }


        logger.debug("Closing all remaining peer connections...");
        for (SharingPeer peer : connected.values()) {
            peer.disconnect(true);
        }

    }

    public boolean isSeed() {
        return getTorrentInfo().isComplete();
    }

    /**
     * Main client loop.
     * <p/>
     * <p/>
     * Runs every UNCHOKING_FREQUENCY seconds while downloading or seeding:
     * unchokes peers and periodically resets the peer rates.
     * </p>
     */
    @Override
    public void run() {
        // Both counters count down and wrap, starting from 0. The optimistic counter goes 3,2,1,0,
        // so every 4th run (40 s) is optimistic. The rate counter goes 2,1,0, so rates reset every
        // 3rd run (30 s). They advance even when the client is not sharing.
        this.optimisticIterations =
                (this.optimisticIterations == 0
                ? OPTIMISTIC_UNCHOKE_ITERATIONS
                : this.optimisticIterations - 1);

        this.rateComputationIterations =
                (this.rateComputationIterations == 0
                ? RATE_COMPUTATION_ITERATIONS
                : this.rateComputationIterations - 1);

        // getRate and getPeerRateComparator throw outside these two states.
        if (state.equals(ClientState.SEEDING)
                || state.equals(ClientState.DOWNLOADING)) {
            try {
                this.unchokePeers(optimisticIterations == 0);
                this.updateActiveTorrentState();

                // Finally, we want to reset the rate computations every
                // RATE_COMPUTATION_ITERATIONS loop iterations.
                if (this.rateComputationIterations == 0) {
                    this.resetPeerRates();
                }
            } catch (Exception e) {
                // Under the ScheduledExecutorService contract, an exception escaping run() would
                // stop all later runs.
                logger.error("An exception occurred during the BitTorrent " +
                        "client main loop execution!", e);
            }
        }
    }

/////////////////////////////////////////////////////////////////////////////////
/// Peer control
/////////////////////////////////////////////////////////////////////////////////
    /**
     * Reset peers download and upload rates.
     * <p/>
     * <p>
     * After unchoking, we reset the current peer rates so that we can
     * continue to download/upload with other unchoked peers that might
     * choked, and so that, at the next iteration, we favor peers we could
     * not favor before (not enough time to accurately compute the
     * download rate).
     * </p>
     */
    protected synchronized void resetPeerRates() {
        for (SharingPeer peer : connected.values()) {
            peer.getDLRate().reset();
            peer.getULRate().reset();
        }

    }

    /**
     * Retrieve a SharingPeer object from the connected peers collection.
     *
     * @param search The Peer object to look for.
     * @return Returns the corresponding SharingPeer if found in the
     * connected peers collection, null otherwise.
     */
    protected SharingPeer getSharingPeer(Peer search) {

        // connected holds each peer under its hex peer id when known, else under its host id, plus
        // one key per alias host id. So both keys are tried.
        synchronized (connected) {
            logger.trace("Searching for {}...", search);

            // Speed things up with hash-based retrieval. This is our fast path

            SharingPeer peer = null;

            if (search.hasPeerId()) {
                peer = this.connected.get(search.getHexPeerId());
                if (peer != null) {
                    logger.trace("Found peer (by peer ID): {}.", peer);
                    return peer;
                }
            } else {
                logger.trace("Peer hasn't peer id {}, try to find it by hostId ", search);
            }

            // Fall back to looking up the peer by its host identifier.
            peer = this.connected.get(search.getHostIdentifier());
            if (peer != null) {
                logger.debug("Found peer (by host ID): {}.", peer);
                return peer;
            }
        }

        return null;
    }

    /**
     * Look for unchoked peers, and unchoke more if needed.
     * <p/>
     * <p>
     * The interested or interesting peers with the best rates get unchoked,
     * up to getMaxUnchockers(). One of the remaining peers is randomly picked
     * for an optimistic unchoke.
     * </p>
     *
     * @param optimistic Whether to perform an optimistic unchoke as well.
     */
    protected synchronized void unchokePeers(boolean optimistic) {
        // Build a set of all connected peers, we don't care about peers we're
        // not connected to.
        Collection<SharingPeer> all = connected.values();
        if (all.size() == 0) {
            logger.trace("No connected peers, skipping unchoking.");
            return;
        } else {
            logger.trace("Running unchokePeers() on {} connected peers.",
                    all.size());
        }

        List<SharingPeer> bound = new ArrayList<SharingPeer>(all.size());
        List<SharingPeer> unrated = new ArrayList<SharingPeer>(all.size());

        // Only peers with a positive rate are sorted. Zero-rate peers are shuffled and placed
        // after them, so they get the remaining slots in random order.
        for (SharingPeer sharingPeer : all) {
            Rate rate = getRate(sharingPeer);
            if (rate.getRate() > 0L) {
                bound.add(sharingPeer);
            } else {
                unrated.add(sharingPeer);
            }
        }

        // Sort rated peers by rate, best first
        Collections.sort(bound, this.getPeerRateComparator());
        // Shuffle only non rated peers
        Collections.shuffle(unrated);
        bound.addAll(unrated);

        int downloaders = 0;
        Set<SharingPeer> choked = new HashSet<SharingPeer>();

        // Walk peers from the best rated to the unrated ones
        for (SharingPeer peer : bound) {
            // Only peers with interest in either direction compete for slots. Others are choked.
            if (peer.isInterested() ||
                    peer.isInteresting()) {

                // The first getMaxUnchockers() such peers hold the slots and count whether or not
                // they were already unchoked.
                if (downloaders < this.getMaxUnchockers()) {
                    if (peer.isChoking()) {
                        peer.unchoke();
                        downloaders++;
                        logger.debug("Hash: {} UNChoke peer {} because it top rated",
                                this.getTorrentInfo().getHexInfoHash(), peer);
                    } else {
                        downloaders++;
                    }
                } else {
                    // Outside an optimistic round the current lucky peer is left as is
                    if (optimistic || !peer.isLucky()) {
                        peer.setLucky(false);
                        choked.add(peer);
                    }
                }
            } else {
                if (!peer.isChoking()) {
                    logger.debug("Hash: {} Choke peer {} because it not interested and not interesting.",
                            this.getTorrentInfo().getHexInfoHash(), peer);
                    peer.choke();
                }
            }
        }

        // Actual refill loop for the peers we choked
        if (choked.size() > 0) {
            // Every run with overflow peers picks one of them at random to be lucky and unchoked,
            // and chokes the rest.
            SharingPeer randomPeer = choked.toArray(new SharingPeer[0])[
                    this.random.nextInt(choked.size())];
            randomPeer.setLucky(true);
            // random peer we need unchoke
            for (SharingPeer peer : choked) {
                if (peer.isLucky()) {
                    peer.unchoke();
                    logger.debug("Hash: {} Optimistic UNChoke peer {} because it lucky",
                            this.getTorrentInfo().getHexInfoHash(), peer);
                } else {
                    peer.choke();
                    logger.debug("Hash: {} Choke peer {} because not top rated and exceed limit",
                            this.getTorrentInfo().getHexInfoHash(), peer);
                }
            }
        }
    }

    protected abstract int getMaxUnchockers();

    /**
     * Peer connection handler.
     * <p/>
     * <p>
     * When a new peer connects to this client, it gets passed to us by the
     * ConnectionHandler and we execute this callback prodeced by a peer handshake.
     * In this method, we do last minute checks of new connection ensure none
     * of them is useless
     *
     */
    @Override
    public void handleNewPeerConnection(Peer search) {

        logger.info("Handling new peer connection with {}...", search);

        // Drops a connection that loops back to this client.
        if (search.looksLike(this.self)) {
            logger.info("Closing self connection {}", search);
            search.getSession().close();
            return;
        }

        SharingPeer peer = null;
        synchronized (connectionLock) {
            peer = getSharingPeer(search);
            if (peer != null) {
                // The same peer reached from another host is recorded as an alias and mapped under
                // that host too, so later lookups and the disconnect cleanup find it. The
                // duplicate session is closed and the existing one kept.
                if (!peer.getHostIdentifier().equals(search.getHostIdentifier())) {
                    peer.getAkaList().add(search.getHostIdentifier());
                    connected.put(search.getHostIdentifier(), peer);
                }
                logger.info("Already connected. Peer: {} Search: {}, closing link.", peer, search);
                search.getSession().close();
                return;
            }

            peer = createSharingPeer(search, this);
            search.clean();
            logger.info("Created new peer: {}.", peer);
            peer.register(this);

            // The key must match the one handlePeerDisconnected removes.
            if (peer.hasPeerId()) {
                this.connected.put(peer.getHexPeerId(), peer);
            } else {
                this.connected.put(peer.getHostIdentifier(), peer);
            }
            logger.debug("New peer connection with {} [{}/{}].",
                    new Object[]{
                        peer,
                        this.connected.size(),
                        this.connected.size()
                    });
        }

        // here low level peer connection protocol need run before piece
        // availability
        peer.sendBitfild();

    }

    /**
     * Peer choked handler.
     * <p/>
     * <p>
     * When a peer chokes, the client makes pals with out good friend tit-for-tat
     * and stops downloading from the choking peer.
     * </p>
     */
    @Override
    public void handlePeerChoked(SharingPeer peer) {
        // Piece traffic is routed to the torrent only while sharing.
        if (ClientState.SEEDING.equals(state) || ClientState.DOWNLOADING.equals(state)) {
            getTorrent().handlePeerChoked(peer);
        }
    }

    /**
     * Peer ready handler.
     * <p/>
     * <p>
     * When a peer becomes ready to accept piece block requests, select a piece
     * to download and go for it.
     * </p>
     */
    @Override
    public void handlePeerReady(SharingPeer peer) {
        if (ClientState.SEEDING.equals(state) || ClientState.DOWNLOADING.equals(state)) {
            getTorrent().handlePeerReady(peer);
        }
    }

    @Override
    public void handlePieceAvailability(SharingPeer peer,
            Piece piece) {
        getTorrent().handlePieceAvailability(peer, piece);
    }

    @Override
    public void handleBitfieldAvailability(SharingPeer peer,
            BitSet availablePieces) {

        getTorrent().handleBitfieldAvailability(peer, availablePieces);

    }

    /**
     * Piece upload completion handler.
     * <p/>
     * <p>
     * When a piece has been sent to a peer, we just record that we sent that
     * many bytes. If the piece is valid on the peer's side, it will send us a
     * HAVE message and we'll record that the piece is available on the peer at
     * that moment (see <code>handlePieceAvailability()</code>).
     * </p>
     *
     * @param peer  The peer we sent the piece to.
     * @param piece The piece in question.
     */
    @Override
    public void handlePieceSent(SharingPeer peer, Piece piece) {
        this.torrentTrafficStateChanged(0, piece.size());
    }

    /**
     * Peer disconnection handler.
     * <p/>
     * <p>
     * When a peer disconnects, we need to make sure everything is clean on the
     * torrent's side:
     * <ul>
     * <li>The torrent shouldn't think there are still that peers' pending
     * requests on other connected peers.</li>
     * <li>The peer should not be considered when unchoking.</li>
     * </ul>
     * </p>
     */
    @Override
    public void handlePeerDisconnected(SharingPeer peer) {
        synchronized (connectionLock) {
            // Removes by the same key used in handleNewPeerConnection, then drops every alias key.
            // Progress is an integer percent, for example 50 of 200 pieces gives 25.
            if (connected.remove(peer.hasPeerId() ? peer.getHexPeerId() : peer.getHostIdentifier()) != null) {
    
                logger.debug("Peer {} disconnected, downladed {}/{} blocks, progress {}",
                        new Object[]{
                            peer,
                            peer.getBlockDownloadedApproved(),
                            peer.getBlockDownloaded(),
                            peer.getAvailablePieces().cardinality() * 100 / getTorrent().getPieceCount(),
                            
                        });
    
            } else {
                logger.warn("Peer {} disconnected, but not found in connected set", peer);
            }
            for (String hostId: peer.getAkaList()) {
                connected.remove(hostId);
            }
        }

        getTorrent().handlePeerDisconnected(peer);

        // Checked outside the lock, so a peer connecting at the same moment can make this false.
        if (connected.isEmpty()) {
            logger.debug("Last peer from {} disconnected", getHexInfoHash());
            handleLastPeerDisconnected(peer);
        }
    }

    public abstract void handleLastPeerDisconnected(SharingPeer peer);
    
    @Override
    public void handleExtPeerReady(SharingPeer sharingPeer) {
    }

    @Override
    public void handleMetadataCompleted() {
    }

    /**
     * IO error handler.
     * <p/>
     * <p>
     * If any IO error occurs in the read/write threads, we end up here and we
     * notify the peer and the torrent that something bad happened.
     * </p>
     * <p/>
     * clientState = ClientState.ERROR - can be fatal exception
     *
     * @param ioe The exception encountered.
     */
    @Override
    public void handleIOException(SharingPeer peer, IOException ioe) {
        logger.error("I/O problem occured when reading or " +
                "writing piece data for peer {}: {}.",
                peer, ioe.getMessage());
        logger.error("Details", ioe);
        // stop() closes the torrent and sets DONE or PAUSE. ERROR is set after it so that state is
        // the one left.
        this.stop(true);
        this.setState(ClientState.ERROR);
        getTorrent().handleIOException(peer, ioe);

    }

    /**
     * Tell the client it can now seed the complete file.
     * <p/>
     * <p>
     * Switches the client to seeding-mode unless it is already seeding.
     * </p>
     */
    protected synchronized void seed() {

        // Skipping a repeat keeps observers from being notified again.
        if (ClientState.SEEDING.equals(this.getState())) return;

        this.setState(ClientState.SEEDING);
        logger.info("Seeding indefinetely...");
    }

    /**
     * Return the collection of {@link SharingPeer} currently exchanging
     * with this client.
     */
    public Collection<SharingPeer> getConnected() {
        // A read-only live view, so it reflects peers added or removed later.
        return Collections.unmodifiableCollection(this.connected.values());
    }

    @Override
    public String getHexInfoHash() {
        return getTorrentInfo().getHexInfoHash();
    }

    @Override
    public byte[] getInfoHash() {
        return getTorrentInfo().getInfoHash();
    }

    protected abstract void updateActiveTorrentState();

    protected abstract void torrentTrafficStateChanged(long downloadedDelta, long uploadedDelta);

    public Peer getSelf() {
        if (self == null) {
            initSelfPeer();
        }
        return self;
    }

    /**
     * Downloading ranks peers by what they send us, seeding by what we send them.
     */
    private Rate getRate(SharingPeer peer) {
        if (ClientState.DOWNLOADING.equals(state)) {
            return peer.getDLRate();
        } else if (ClientState.SEEDING.equals(state)) {
            return peer.getULRate();
        } else {
            throw new IllegalStateException("Client is neither sharing nor seeding, we shouldn't be comparing peers at this point.");
        }
    }

    protected Comparator<SharingPeer> getPeerRateComparator() {
        if (ClientState.DOWNLOADING.equals(state)) {
            return new SharingPeer.DLRateComparator();
        } else if (ClientState.SEEDING.equals(state)) {
            return new SharingPeer.ULRateComparator();
        } else {
            throw new IllegalStateException("Client is neither sharing nor seeding, we shouldn't be comparing peers at this point.");
        }
    }

    public SharingPeer createSharingPeer(Peer peer, SharedTorrentConterner torrentContainer) {

        SharingPeer sharingPeer = new SharingPeer(peer, torrentContainer, executor);
        return sharingPeer;
    }

    public TorrentStat getTorrentStat() {
        // Refreshed from the current peers on every call.
        torrentStat.update(connected.values());
        return torrentStat;
    }

    public float getDownloadRate() {
        torrentStat.update(connected.values());
        return torrentStat.getDl();
    }

    public float getUploadRate() {
        torrentStat.update(connected.values());
        return torrentStat.getUl();
    }
}
