/*
 * Manages outgoing connections to the peers of registered torrents, keeping one
 * PeerConnectionModel per peer connection identifier plus an index of peers by info hash. Two
 * scheduled pools sweep the models: one every 40 s for cache peers (ports 6970-6979) and one every
 * 2 s for the rest. Each sweep reconnects idle models and unblocks blocked ones whose timeout has
 * passed. A connect moves a model from AWAITING_CONNECT to AWAITING_HANDSHAKE to CONNECTED, while
 * a failure returns it to IDLE and can block a non-cache peer after the configured number of
 * tries. All access to both maps is synchronized on the peers map, which init creates, so init
 * must run before start schedules the sweeps.
 */
package tv.tz.torrent;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.server.tcp.AbstractConnector;
import tv.tz.catalog.server.tcp.ProtocolProvider;
import tv.tz.catalog.statistics.RuntimeStat;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.protocol.TorrentProtocolMessage;
import tv.tz.torrent.protocol.message.KeepAliveMessage;
import tv.tz.util.Utils;

public abstract class LeachConnectionHandler extends ConnectionHandler {

    final private static Logger log = LoggerFactory.getLogger(LeachConnectionHandler.class);

    /**
     * Delay in milliseconds (40 s) between cache sweeps, also used as the delay before the first
     * cache sweep.
     */
    private final static long CACHE_RECONNECT_TIMEOUT = 40*1000;

    /**
     * Delay in milliseconds (2 s) between sweeps of non-cache peers, also used as the initial
     * delay.
     */
    private final static long PEER_RECONNECT_TIMEOUT = 2*1000;

    /**
     * Connector for peers whose port isCache accepts; start builds it with a 20 s connection
     * timeout and stop sets it to null.
     */
    protected TorrentConnector cacheIoConnector;

    /**
     * Connector for every other peer, built in start with a 2 s connection timeout.
     */
    protected TorrentConnector peerIoConnector;

    /**
     * Failed connects, counted since the last connected or unblock, after which a non-cache peer
     * is blocked.
     */
    @Value("${peer.blacklist.try.count}")
    private Long peerBlacklistTryCount;
    /**
     * Block duration in minutes; processConnections multiplies it by 60000, so 5 becomes 300000
     * ms.
     */
    @Value("${peer.blacklist.timeout.m}")
    private Long peerBlacklistTimeout;

    /**
     * Keyed by Peer.getConnectionIdentifier(); this map is also the lock object for itself and
     * peersByInfoHash.
     */
    protected Map<String, PeerConnectionModel> peers;
    /**
     * Secondary index from hex info hash to peers, used to drop all peers of one torrent; add and
     * remove methods update it together with peers.
     */
    protected MultiValueHashMap<String, Peer> peersByInfoHash;

    /**
     * Runs the 2 s sweep and the connect tasks for non-cache peers.
     */
    protected ScheduledExecutorService peerConnectQueue;

    /**
     * Runs the 40 s sweep and the connect tasks for cache peers.
     */
    protected ScheduledExecutorService cacheConnectQueue;



    public LeachConnectionHandler() throws IOException {

        this.workerGroup = new NioEventLoopGroup(8);

    }

    @Override
    public void init() throws IOException {
        // Replaces the group made in the constructor with a two-thread group before super.init, so
        // the connectors built in start share this smaller group.
        this.workerGroup = new NioEventLoopGroup(2);

        super.init();

        // The maps are created here rather than in start, so they exist before any sweep locks on
        // peers.
        peers = new HashMap<String, PeerConnectionModel>();

        peersByInfoHash = new MultiValueHashMap<String, Peer>();
    }

    @Override
    public void unregister(String hexInfoHash) {
        super.unregister(hexInfoHash);

        // Closes and forgets every peer model of the torrent after the base class unregisters it.
        removeAllPeers(hexInfoHash);
    }

    @Override
    public void start() {
        super.start();

        cacheIoConnector = new TorrentConnector();
        cacheIoConnector.init(workerGroup, protocolProvider);

        cacheIoConnector.setConnectionTimeout(20*1000);

        peerIoConnector = new TorrentConnector();
        peerIoConnector.init(workerGroup, protocolProvider);


        peerIoConnector.setConnectionTimeout(2 * 1000);


        // Both pools run the periodic sweep as well as the blocking connect tasks that connect
        // submits.
        peerConnectQueue = new ScheduledThreadPoolExecutor(20, new ConnectorThreadFactory());
        cacheConnectQueue = new ScheduledThreadPoolExecutor(10, new ConnectorThreadFactory());


        // With a fixed delay, the next sweep starts 2 s after the previous one ends. The catch of
        // Throwable keeps the task scheduled, because a periodic task that throws is not run
        // again.
        peerConnectQueue.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    processConnections(false);
                } catch (Throwable t) {
                    log.error("Error:", t);
                }
            }
        }, PEER_RECONNECT_TIMEOUT, PEER_RECONNECT_TIMEOUT, TimeUnit.MILLISECONDS);



        cacheConnectQueue.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    processConnections(true);
                } catch (Throwable t) {
                    log.error("Error:", t);
                }
            }
        }, CACHE_RECONNECT_TIMEOUT, CACHE_RECONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /**
     * Walks every model of one kind (cache or not) under the peers lock and starts connects.
     * connect locks peers again, which works because Java monitors are reentrant.
     */
    protected void processConnections(boolean cache) {
        synchronized (peers) {
            for (PeerConnectionModel peerConnectionModel : peers.values()) {

                if(isCache(peerConnectionModel.getPeer()) == cache) {
                    switch (peerConnectionModel.getState()) {
                        case IDLE:
                            // IDLE covers both new models and models returned to IDLE by
                            // connectionFailed, so failed peers are retried on the next sweep.
                            connect(peerConnectionModel.getPeer());
                            break;
                        // A connect is already queued or a handshake is pending, so starting
                        // another one would open a second channel.
                        case AWAITING_CONNECT:
                        case AWAITING_HANDSHAKE:
                            if (log.isTraceEnabled()) {
                                log.trace("Skip connecting to {} because it in {} state", peerConnectionModel.getPeer(), peerConnectionModel.getState());
                            }
                            break;
                        case BLOCKED:
                            // Expiry is measured from the last failed try; with a timeout of 5
                            // minutes, a peer that last failed 300000 ms or more ago is unblocked.
                            if (peerConnectionModel.isBlockExpired(peerBlacklistTimeout * 60 * 1000)) {
                                // Resets the failure count and timestamp, so the peer gets the
                                // full number of tries again before it is blocked anew.
                                peerConnectionModel.unblock();
                                connect(peerConnectionModel.getPeer());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        // The pools exist only after start, so stop can run before start without failing here.
        if (peerConnectQueue != null) {
            peerConnectQueue.shutdownNow();
        }
        if (cacheConnectQueue != null) {
            cacheConnectQueue.shutdownNow();
        }
        peerIoConnector = null;
        cacheIoConnector = null;
    }

    /**
     * Registers a peer and starts connecting at once instead of waiting for the next sweep. Throws
     * if the info hash is null or empty.
     */
    public void addPeer(Peer peer) {


        if (peer.getInfoHash() == null || peer.getInfoHash().isEmpty()) {

            throw new RuntimeException("Peer without infohash !!");
        }


        PeerConnectionModel peerConnectionModel;
        synchronized (peers) {

            // A peer whose connection identifier is already known is ignored, so adding the same
            // peer twice does not queue a second connect.
            peerConnectionModel = peers.get(peer.getConnectionIdentifier());

            if (peerConnectionModel == null) {
                log.info("Adding peer {} to connection model", peer);
                peerConnectionModel = new PeerConnectionModel(peer);
                peers.put(peer.getConnectionIdentifier(), peerConnectionModel);


                peersByInfoHash.put(peer.getInfoHash(), peer);
                connect(peer);


            }
        }

    }



    /**
     * Connects to the peer's own address and port.
     */
    protected void connect(Peer peer) {

        String hostAddress = peer.getAddress().getHostAddress();
        int port = peer.getPort();

        connect(peer, hostAddress, port);
    }

    /**
     * Marks the model AWAITING_CONNECT and submits a task that opens the channel on the cache or
     * peer pool. The choice of pool and connector depends on the port argument, not on
     * peer.getPort(). Does nothing if the peer has no model, and throws if its info hash is null.
     */
    protected void connect(final Peer peer, final String hostAddress, final int port) {

        if (peer.getInfoHash() == null) {
            throw new RuntimeException("Peer infohash can't be null");
        }
        synchronized (peers) {

            PeerConnectionModel peerConnectionModel = peers.get(peer.getConnectionIdentifier());
            if (peerConnectionModel == null) {
                log.warn("Peer without model !! Skip connect !!! {}", peer);
                return;
            }
            // Set under the lock before the task is queued, so sweeps that run meanwhile skip this
            // peer.
            peerConnectionModel.awaitingConnect();
        }


        final ScheduledExecutorService executor;

        if (isCache(port)) {
            log.info("Try establish connection with PEER {}", peer);
            executor = cacheConnectQueue;
        } else {
            log.info("Try establish connection with peer {}", peer);
            executor = peerConnectQueue;
        }

        // The task blocks its pool thread while the connect is in progress, and then hands the
        // outcome to handleOutSessionOpened or handleFailedConnection.
        executor.submit(new Runnable() {
            @Override
            public void run() {

                long start = System.currentTimeMillis();
                ChannelFuture connectionFuture = null;
                try {
                    synchronized (peers) {

                        // Checked again inside the task because the model may have been removed,
                        // or its state changed, while the task waited in the queue.
                        PeerConnectionModel peerConnectionModel = peers.get(peer.getConnectionIdentifier());
                        if (peerConnectionModel == null || peerConnectionModel.getState() != PeerConnectionModel.PeerConnectionState.AWAITING_CONNECT) {
                            log.warn("Skip connect !!! to peer {} with model {} ", peer, peerConnectionModel);
                            return;
                        }
                    }

                    log.info("Connecting from [DEFAULT] to {}:{}...", peer.getAddress().getHostAddress(), peer.getPort());

                    if (isCache(port)) {
                        connectionFuture = cacheIoConnector.connect(new InetSocketAddress(hostAddress, port));
                    } else {
                        connectionFuture = peerIoConnector.connect(new InetSocketAddress(hostAddress, port));
                    }

                    // Waits for the Netty connect to succeed or fail without reacting to
                    // interrupts.
                    connectionFuture.awaitUninterruptibly();

                    Channel session = connectionFuture.channel();
                    if (session != null && session.isActive()) {

                        // Locks the channel so that other code synchronizing on the same channel
                        // cannot run during session setup.
                        synchronized (session) {

                            RuntimeStat commandRuntime = new RuntimeStat("torrent.OutSession Opened");

                            handleOutSessionOpened(peer, new TorrentSession( session));

                            statisticContainer.addCommandRuntime(commandRuntime);
                        }
                        // The return skips the failure handling below; that code runs only after
                        // an exception or when no active channel was obtained.
                        return;
                    }

                } catch (Throwable t) {
                        log.warn("Error on connection to " + peer.getAddress().getHostAddress() + ":" + peer.getPort(), t);
                }

                log.warn("fireFailedConnection to  {}:{} in {}", peer.getAddress().getHostAddress(), peer.getPort(), (System.currentTimeMillis() - start));

                handleFailedConnection(peer);

            }
        });


    }



    /**
     * Integer division maps ports 6970 to 6979 to 697; for example, 6975 / 10 = 697 is true, while
     * 6980 / 10 = 698 and 697 / 10 = 69 are false.
     */
    public static boolean isCache(int port) {
        if(port / 10 == 697) { //6970-6979
            return true;
        }
        return false;
    }

    public static boolean isCache(Peer peer) {
        return isCache(peer.getPort());
    }


    /**
     * Stores the new channel in the model, closing any channel already stored, then sends the
     * handshake with the info hash converted from hex to bytes. If the model has been removed
     * meanwhile, the new session is closed instead.
     */
    protected void handleOutSessionOpened(Peer peer, final TorrentSession session) {
        PeerConnectionModel connectionModel;
        synchronized (peers) {
            connectionModel = peers.get(peer.getConnectionIdentifier());
            if (connectionModel == null) {
                log.error("PeerConnectionModel not found for {}", peer);
                session.close();
                return;
            }

            // New connection established !
            Channel oldSession = connectionModel.getIoSession();
            if (oldSession != null) {

                log.warn("Already have session !!!!!");
                oldSession.close();
            }

            connectionModel.setIoSession(session.getConnection());
        }
        // The model stays in AWAITING_HANDSHAKE, which sweeps skip, until fireNewPeerConnection or
        // a failure changes the state.
        connectionModel.awaitingHandshake();

        sendHandshake(session.getConnection(), Torrent.hexToByteArray(peer.getInfoHash()));
    }

    @Override
    protected void fireNewPeerConnection(Peer peer, byte[] infohash) {

        PeerConnectionModel connectionModel;
        synchronized (peers) {
            connectionModel = peers.get(peer.getConnectionIdentifier());
        }

        if(connectionModel != null) {
            connectionModel.connected();
        }

        super.fireNewPeerConnection(peer, infohash);
    }

    @Override
    protected void handleFailedConnection(Peer peer) {
        super.handleFailedConnection(peer);
        String infoHash = peer.getInfoHash();

        if (infoHash == null) {
            log.debug("Peer infohash is null, peer ", peer);
        }



        PeerConnectionModel connectionModel;
        synchronized (peers) {
            connectionModel = peers.get(peer.getConnectionIdentifier());
        }
        if(connectionModel != null) {
            connectionModel.connectionFailed();

            // Cache peers are never blocked, so they keep being retried every 40 s.
            if(!isCache(peer)) {
                // With a limit of 3, the third failure makes the count 3, and 3 >= 3 blocks the
                // peer; after the second failure, the log reports 1 try left.
                if (connectionModel.isNeedToBlock(peerBlacklistTryCount)) {
                    log.debug("Blocked peer {} for {}", peer, infoHash);
                    connectionModel.block();
                } else {
                    log.debug("Peer {} for {} try left {}", peer, infoHash, (peerBlacklistTryCount - connectionModel.getTriesCount()));
                }
            }
        }

    }

    /**
     * Removes every model of the torrent, closing any channel each one holds, and then drops the
     * whole info hash entry from the index. Returns at once if the torrent has no peers.
     */
    public void removeAllPeers(String hexInfoHash) {

        synchronized (peers) {

            Collection<Peer> peersForInfoHash = peersByInfoHash.values(hexInfoHash);
            if(peersForInfoHash == null || peersForInfoHash.isEmpty()) {
                return;
            }
            // The loop runs over a copy of the index collection for this info hash.
            ArrayList<Peer> peersToRemove = new ArrayList<Peer>(peersForInfoHash);
            for(Peer peerConnection : peersToRemove) {
                PeerConnectionModel connectionModel = peers.remove(peerConnection.getConnectionIdentifier());
                if(connectionModel != null) {
                    connectionModel.destroy();
                }
            }
            peersByInfoHash.removeAll(hexInfoHash);
        }
    }

    /**
     * Removes one peer's model and closes its channel. Index entries for the peer's info hash that
     * share its connection identifier are also removed.
     */
    public void removePeer(SharingPeer peer) {
        synchronized (peers) {
            PeerConnectionModel connectionModel = peers.remove(peer.getConnectionIdentifier());
            if (connectionModel != null) {
                connectionModel.destroy();
            }
            // This local peers is the index collection for the info hash and hides the field;
            // removal goes through the iterator, so each matching entry is removed.
            Collection<Peer> peers = peersByInfoHash.values(peer.getInfoHash());
            Iterator<Peer> i = peers.iterator();
            while (i.hasNext()) {
                Peer next = i.next();
                if (next.getConnectionIdentifier().equals(peer.getConnectionIdentifier())){
                    i.remove();
                }
            }
        }
    }

    /**
     * Removes, and closes the channels of, the peers of a torrent whose model is missing or not
     * CONNECTED, leaving connected peers in place.
     */
    public void removeAllNotConnectedPeers(String hexInfoHash) {

        synchronized (peers) {

            Collection<Peer> peersForInfoHash = peersByInfoHash.values(hexInfoHash);
            if(peersForInfoHash == null || peersForInfoHash.isEmpty()) {
                return;
            }

            // Removals are collected here and applied after the loop, so the collection being
            // iterated is not changed during iteration.
            ArrayList<Peer> peersToRemove = new ArrayList<Peer>();

            for(Peer peerConnection : peersForInfoHash) {

                PeerConnectionModel peerConnectionModel = peers.get(peerConnection.getConnectionIdentifier());

                if(peerConnectionModel != null && peerConnectionModel.getState() ==  PeerConnectionModel.PeerConnectionState.CONNECTED) {
                    continue;
                } else {
                    if(peerConnectionModel != null) {
                        peerConnectionModel.destroy();
                    }
                    peersToRemove.add(peerConnection);
                }
            }
            for(Peer p : peersToRemove) {
                peersByInfoHash.remove(hexInfoHash, p);
                peers.remove(p.getConnectionIdentifier());

            }

        }
    }

    /**
     * Names the connect threads bt-connect-1, bt-connect-2 and so on. One counter is kept per
     * factory instance, and each pool has its own factory.
     */
    private static class ConnectorThreadFactory implements ThreadFactory {

        private int number = 0;

        @Override
        public Thread newThread(Runnable r) {

            Thread t = new Thread(r);
            t.setName("bt-connect-" + ++number);

            return t;
        }

    }


    /**
     * Connector used for outgoing torrent channels; it adds the torrent inbound and outbound
     * handlers to each channel it opens.
     */
    private class TorrentConnector extends AbstractConnector {


        @Override
        public void init(EventLoopGroup workerGroup, ProtocolProvider protocolProvider) {
            super.init(workerGroup, protocolProvider);

            // Set after super.init, so it replaces whatever value the base class assigned.
            writerIdleTimeSeconds = 30;
        }

        @Override
        protected void initChannel(SocketChannel ch) throws Exception {

            super.initChannel(ch);

            // Appended after the pipeline that the base connector builds.
            ch.pipeline().addLast(new TorrentChannelOutboundHandlerAdapter());

        }

        @Override
        protected ChannelHandler getMessageHandler() {
            return new TorrentChannelInboundHandlerAdapter();
        }


    }

    /**
     * Bridges Netty channel events to the handler's session, message and statistics methods.
     */
    private class TorrentChannelInboundHandlerAdapter extends ChannelInboundHandlerAdapter {

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {


            RuntimeStat commandRuntime = new RuntimeStat("torrent.OutSession Closed");

            // Lets the handler clean up the session whenever the channel goes inactive, whatever
            // the reason.
            handleSessionClose(TorrentSession.getTorrentSession(ctx.channel()));

            statisticContainer.addCommandRuntime(commandRuntime);

            super.channelInactive(ctx);
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {

            RuntimeStat commandRuntime = new RuntimeStat("torrent.OutSession Opened");

            super.channelActive(ctx);

            statisticContainer.addCommandRuntime(commandRuntime);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

            // Every inbound object is cast to TorrentProtocolMessage, so the pipeline must decode
            // to that type before it gets here.
            handleMessage(TorrentSession.getTorrentSession(ctx.channel()), (TorrentProtocolMessage) msg, true);

        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {

            // The stat is recorded only when Utils.isTimedOut accepts the cause; IOExceptions are
            // logged at debug level and everything else at error level.
            RuntimeStat commandRuntime = new RuntimeStat("torrent.OutSession TimedOut");

            Channel channel = ctx.channel();

            if (cause instanceof IOException) {

                log.debug("error on " + channel.remoteAddress(), cause);
            } else {
                log.error("error on " + channel.remoteAddress(), cause);
            }

            if (Utils.isTimedOut(cause)) {
                statisticContainer.addCommandRuntime(commandRuntime);
            }


            // Closes the channel for any exception, which then leads to channelInactive and the
            // session cleanup.
            channel.close();
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // On writer idle, sends a keep-alive, or drops the peer if this torrent is complete
            // and the peer is not interested. Other events are ignored.
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent e = (IdleStateEvent) evt;
                if (e.state() == IdleState.WRITER_IDLE) {


                    TorrentSession session = TorrentSession.getTorrentSession(ctx.channel());

                    log.debug("sent KEEP_ALIVE to {}", session);

                    SharingPeer sharingPeer = null;
                    try {
                        sharingPeer = session.getSharingPeer();
                    } catch (Throwable t) {
                        log.debug("Error:", t);
                    }

                    // A session without a SharingPeer has not finished the handshake yet, so no
                    // keep-alive is sent.
                    if(sharingPeer == null) {
                        log.info("Skip send KEEPALIVE because not handshaked");
                        return;
                    }

                    SharedTorrentConterner shareTorrentConterner = sharingPeer.getTorrentContainer();

                    SharedTorrent torrent = shareTorrentConterner.getTorrent();

                    // Once the torrent is complete, a peer that is not interested has nothing left
                    // to exchange, so it is removed from the model and its channel is closed.
                    if (torrent.isComplete() && !sharingPeer.isInterested()) {
                        log.info("Remove not interested peer from connect list {}", sharingPeer);
                        removePeer(sharingPeer);

                        log.info("Close session to not interested peer {}", sharingPeer);
                        session.close();
                        return;
                    } else {
                        session.getConnection().writeAndFlush(new KeepAliveMessage());
                    }
                }
            }
        }
    }

}
