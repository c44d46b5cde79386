/*
 * Drives one SharedTorrent through data validation, opening its files, tracker announcing and peer
 * exchange, and reacts to tracker and piece events. The constructor stores the torrent, creates a
 * single-thread init executor and calls init(). share() validates the data on the caller's thread,
 * then hands file opening, the choice between seeding and downloading, and announce start-up to
 * that executor. stop() shuts the executor and drops the announcer under announceLock, so a
 * pending init task cannot start an announce after stop. Discovered peers go to the
 * LeachConnectionHandler, and validated pieces lead to HAVE broadcasts, then either completion and
 * seeding or end-game requests.
 */
package tv.tz.torrent;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.client.ITorrentInfo;
import tv.tz.torrent.client.Piece;
import tv.tz.torrent.client.announce.AbstractAnnounce;
import tv.tz.torrent.client.announce.AnnounceResponseListener;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.protocol.message.HaveMessage;
import tv.tz.torrent.protocol.message.PeerMessage;
import tv.tz.util.AplicationContextHolder;

public abstract class AbstractTrackerClient extends AbstractTorrentClient implements AnnounceResponseListener{



    private static final Logger logger = LoggerFactory.getLogger(AbstractTrackerClient.class);


    /**
     * Maximum number of unchoked downloaders.
     */
    protected static final int MAX_DOWNLOADERS_UNCHOKE = 50;

    /**
     * End-game trigger: end-game requests are sent when no more than
     * END_OF_GAME_PIECE_COUNT pieces are left to be downloaded.
     */
    private static final int END_OF_GAME_PIECE_COUNT = 1;

    /**
     * Tracker announcer, created lazily on the init task from the application context and set back
     * to null by removeAnnounce(); writes happen under announceLock.
     */
    protected AbstractAnnounce announce;

    /**
     * Volatile because share() replaces it once stop() has shut it down, while stop() reads it
     * from another thread.
     */
    private volatile ExecutorService initExecutor;

    /**
     * Serializes stop()/removeAnnounce() against the init task's shutdown check and announce
     * start, so an announce is never started after the executor was shut down.
     */
    private final Object announceLock = new Object();

    public AbstractTrackerClient(ConnectionHandler connectionHandler, SharedTorrent sharedTorrent, TorrentSubroutineScheduledThreadPoolExecutor executor) throws UnknownHostException, IOException {
        super(connectionHandler,executor);
        this.torrent = sharedTorrent;
        initExecutor = Executors.newSingleThreadExecutor();
        init();
    }

    protected void initAnnounce() {
        // Looked up by the bean name "announce" and bound to this client, our own peer and the
        // shared scheduler; register() makes this client receive the announcer's callbacks.
        announce = (AbstractAnnounce) AplicationContextHolder.getBean("announce");
        announce.init(this, getSelf(),executor);
        announce.register(this);
    }
    @Override
    public SharedTorrent getTorrent() {
        return torrent;
    }
    public void setTorrent(SharedTorrent torrent) {
        synchronized (torrentLock) {
            this.torrent = torrent;
        }

    }

    @Override
    public ITorrentInfo getTorrentInfo() {
        return torrent;
    }

    @Override
    public void stop(boolean stopAnnounce) {
        synchronized (announceLock) {
            // Shut down before removing the announcer, so an init task that has not yet reached
            // its locked block sees isShutdown() and skips starting an announce.
            initExecutor.shutdown();
            removeAnnounce();
        }
        super.stop(stopAnnounce);
    }

    public void removeAnnounce() {
        synchronized (announceLock) {
            if (announce != null) announce.stop(true);
            announce = null;
        }
    }

    @Override
    public boolean isSeed() {

        return this.getTorrentInfo().isComplete();
    }

    @Override
    public void handleAnnounceResponse(int interval, int complete, int incomplete) {
        // Only the tracker's re-announce interval is used; the seeder and leecher counts are
        // ignored.
        if (announce != null)
            announce.setInterval(interval);
    }

    @Override
    public void handleAnnounceError(Set<String> error) {
    }

    /**
     * Synchronized so two callers cannot validate the same torrent at once; validation runs on the
     * calling thread with the state set to VALIDATING.
     */
    @Override
    public synchronized void share() {
        // Initialize the torrent if it's not already done.
        if (!this.torrent.isInitialized()) {
            try {
                this.setState(ClientState.VALIDATING);
                this.getTorrent().init();
            } catch (InterruptedException e) {
            } catch (IOException ioe) {
                logger.warn("Error while initializing torrent data", ioe);
            } catch (Exception ie) {
                logger.warn("Client error", ie);
            } finally {
                // Whatever was thrown, including an ignored InterruptedException, a torrent still
                // uninitialized here ends in ERROR with its data closed, and nothing is scheduled.
                if (!this.getTorrent().isInitialized()) {
                    this.setState(ClientState.ERROR);
                    this.getTorrent().close();
                    return;
                }
            }
        }
        // Recreated after stop(), so a stopped client can be shared again.
        if (initExecutor.isShutdown())
            initExecutor = Executors.newSingleThreadExecutor();
        // Captured so the task checks the executor it was submitted to, not a later replacement.
        final ExecutorService taskExecutor = initExecutor;
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Initial completion test
                try {
                    // If the data files cannot be opened the client goes to ERROR and no announce
                    // is started.
                    AbstractTrackerClient.this.getTorrent().openBucket();
                } catch (IOException e) {
                    logger.error("I/O problem occured when opening torrent data files: {}", e.getMessage());
                    logger.error("Details", e);
                    AbstractTrackerClient.this.setState(ClientState.ERROR);
                    updateActiveTorrentState();
                    return;
                }
                if (AbstractTrackerClient.this.getTorrentInfo().isComplete()) {
                    AbstractTrackerClient.this.seed();
                } else {
                    AbstractTrackerClient.this.setState(ClientState.DOWNLOADING);
                }

                synchronized (announceLock) {
                    // stop() ran while the task was opening files; leave without creating or
                    // starting an announcer.
                    if (taskExecutor.isShutdown())
                        return;

                    if (announce == null)
                        AbstractTrackerClient.this.initAnnounce();

                    if (announce != null)
                        AbstractTrackerClient.this.announce.start();
                }

                // The superclass share() runs on the init thread only after the announce has been
                // started.
                AbstractTrackerClient.super.share();
            }
        });
    }

    @Override
    public void handleDiscoveredPeers(List<Peer> peers) {
        if (peers == null || peers.isEmpty()) { // No peers returned by the
            // tracker. Apparently we are
            // alone on this one.
            logger.info("No peer(s) found for torrent {} ...",
                    getHexInfoHash());
            return;
        }

        logger.info("Got {} peer(s) in tracker response, initiating connections...", peers.size());

        for (Peer peer : peers) {
            // The hex info hash is stamped on each peer before the self check and the lookup among
            // connected peers.
            peer.setInfoHash(getHexInfoHash());
            if (self.looksLike(peer)) {
                logger.info("Skipping self peer {}", peer);
                continue;
            }

            // The lookup runs under connectionLock to agree with concurrent connection changes;
            // addPeer is called outside the lock.
            synchronized (connectionLock) {
                Peer match = getSharingPeer(peer);
                if (match != null) {
                    logger.info("Already connected {}", match);
                    continue;
                }
            }

            getConnectionHandler().addPeer(peer);
        }
    }

    /**
     * Assumes the handler given to the constructor is a LeachConnectionHandler; any other type
     * fails here with ClassCastException.
     */
    private LeachConnectionHandler getConnectionHandler() {
        return (LeachConnectionHandler) connectionHandler;
    }

    @Override
    public void handlePieceCompleted(SharingPeer peer, Piece piece) throws IOException {
        AbstractTrackerClient torrentClient = this;

        // The torrent validates the piece first; an invalid piece stops here with no HAVE, no
        // observer update and no traffic count.
        torrentClient.getTorrent().handlePieceCompleted(peer, piece);
        if (!piece.isValid()) return;
        // Send a HAVE message to all connected peers.
        PeerMessage have = new HaveMessage(piece.getIndex());
        for (SharingPeer remote : torrentClient.connected.values())
            remote.send(have);

        torrentClient.setChanged();
        torrentClient.notifyObservers(torrentClient.state);
        torrentClient.updateActiveTorrentState();

        // счетчик трафика для статы
        torrentClient.torrentTrafficStateChanged(piece.size(), 0);

        // If all torrent pieces have been downloaded, announce we have
        // completed the torrent and see the torrent (if we're not already
        // seeding)
        // Otherwise, look if we should switch to end-game mode.
        BitSet remainingPieces = torrentClient.getTorrent().getRemainingPieces();
        // Number of pieces still missing: 0 finishes the download, 1 (END_OF_GAME_PIECE_COUNT)
        // starts end-game, 2 or more does nothing extra.
        int piecesLeft = remainingPieces.cardinality();
        if (piecesLeft == 0) {
            logger.info("Last piece validated and completed, download is complete.");
            torrentClient.getTorrent().finish();
            // A failure to announce completion is only logged; switching to seeding goes ahead.
            if (announce != null)
                try {
                    announce.sendCompleted();
                } catch (Throwable ae) {
                    logger.warn("Error announcing completion event to tracker: {}", ae.getMessage());
                }

            logger.info("Download of {} pieces completed.", torrentClient.getTorrentInfo().getPieceCount());

            torrentClient.seed();
            torrentComplited();
            Collection<SharingPeer> connectedPeers = torrentClient.connected.values();
            // Once complete, peers not interested in our pieces are disconnected and dropped from
            // the handler, while interested peers stay connected to download from us.
            for (SharingPeer connectedPeer : connectedPeers) {
                if (!connectedPeer.isInterested()) {
                    connectedPeer.disconnect(false);
                    getConnectionHandler().removePeer(connectedPeer);
                }
            }
            // Also drops peers for this torrent that are known to the handler but not yet
            // connected.
            getConnectionHandler().removeAllNotConnectedPeers(torrentClient.getHexInfoHash());
        } else if (piecesLeft <= END_OF_GAME_PIECE_COUNT) { // Trigger end-game mode if there are only some pieces left to validate and download
            Collection<SharingPeer> connectedPeers = torrentClient.connected.values();
            // Every connected peer is asked for the remaining pieces given by the bitset.
            for (SharingPeer sharingPeer : connectedPeers)
                torrentClient.getTorrent().requestLastPieces(sharingPeer, remainingPieces);
        }
    }

    /**
     * Hook for subclasses, called after the client has switched to seeding.
     */
    protected abstract void torrentComplited();

    @Override
    public void handlePieceRequested(SharingPeer sharingPeer, Piece orderedPiece) {
        AbstractTrackerClient torrentClient = this;
        // Only the piece is passed on; the requesting peer is not used.
        torrentClient.getTorrent().handlePieceRequested(orderedPiece);

    }
    @Override
    protected int getMaxUnchockers() {
        return MAX_DOWNLOADERS_UNCHOKE;
    }
}
