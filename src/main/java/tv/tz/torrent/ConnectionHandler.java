/*
 * Accepts torrent peer connections over Netty, records a statistic for each message going out and
 * coming in, and runs each decoded message through the session's command queue. Listeners are kept
 * per hex info hash; a handshake is accepted only if a ready listener exists, answered on
 * connections we accepted, and the listener hears of the new peer only after that answer is
 * written. Later peer messages are validated against the session's torrent and passed to its
 * SharingPeer, and a closed channel becomes a disconnect plus a failed-connection callback.
 * listenerMap exists only after init(), so register() and lookups need init() first. Subclasses
 * supply how accepting starts and stops, and the host and port.
 */
package tv.tz.torrent;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.tcp.AbstractAcceptor;
import tv.tz.catalog.statistics.RuntimeStat;
import tv.tz.catalog.statistics.StatisticContainer;
import tv.tz.torrent.client.IncomingConnectionListener;
import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.model.Handshake;
import tv.tz.torrent.protocol.HandshakeException;
import tv.tz.torrent.protocol.TorrentProtocolMessage;
import tv.tz.torrent.protocol.TorrentProtocolProvider;
import tv.tz.torrent.protocol.message.MessageValidationException;
import tv.tz.torrent.protocol.message.PeerMessage;
import tv.tz.util.BufferPool;
import tv.tz.util.Utils;

/**
 * Peer connection handler.
 * <p/>
 * <p>
 * Dispatches handshakes and peer messages of torrent sessions to the
 * listeners registered per torrent info hash.
 * </p>
 */


public abstract class ConnectionHandler extends AbstractAcceptor {

    private static final Logger log = LoggerFactory.getLogger(ConnectionHandler.class);


    /**
     * Keyed by hex info hash string; every access synchronizes on the map itself.
     */
    protected Map<String, IncomingConnectionListener> listenerMap;
    /**
     * Handed to AbstractAcceptor.init() together with the protocol provider.
     */
    protected EventLoopGroup workerGroup;

    @Inject
    protected TorrentSessionCommandExecutor sessionCommandExecutor;

    @Inject
    BufferPool bufferPool;

    @Inject
    protected StatisticContainer statisticContainer;

    @Inject
    protected TorrentProtocolProvider protocolProvider;


    public ConnectionHandler() throws IOException {
    }

    public void init() throws IOException {
        listenerMap = new HashMap<>();
        super.init(workerGroup,protocolProvider);
        // Reader idle timeout in seconds; the READER_IDLE event is answered below by closing the
        // channel.
        readerIdleTimeSeconds = 50;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        super.initChannel(ch);
        // Added after the acceptor's own handlers, so every outgoing Handshake or PeerMessage is
        // counted by its type name.
        ch.pipeline().addLast(new TorrentChannelOutboundHandlerAdapter());
    }

    @Override
    protected ChannelHandler getMessageHandler() {
        return new TorrentChannelInboundHandlerAdapter();
    }

    public void register(String hexInfoHash, IncomingConnectionListener listener) {
        // Replaces any listener already registered for the same hash.
        unregister(hexInfoHash);
        synchronized (listenerMap) {
            log.debug("register new peer listener {}", hexInfoHash);
            listenerMap.put(hexInfoHash, listener);
        }
    }

    public void unregister(String hexInfoHash) {
        synchronized (listenerMap) {
            listenerMap.remove(hexInfoHash);
        }
    }


    public void start() {
        log.info("Init connection handler");
        startAcceptingConnections();
    }

    protected abstract void startAcceptingConnections();

    public void stop() {
        log.info("deInit connection handler");
        stopAcceptingConnections();
    }

    protected abstract void stopAcceptingConnections();

    /**
     * Validate a peer handshake.
     * <p/>
     * This method validates the handshake information (peer ID and torrent
     * hash) and initializes the session's peer if it looks valid.
     *
     * @param channel The session the handshake was received on.
     * @throws HandshakeException   In case of a failure during the handshake
     *                              exchange that prevented it from completing successfully.
     */
    private Peer validateHandshake(TorrentSession channel, Handshake hs, byte[] expectedPeerId) throws IOException, HandshakeException {
        // A listener that exists but is not ready counts as unknown, so the handshake is rejected.
        boolean knownTorrent = getListenerByInfoHash(hs.getInfoHash()) != null;
        if (!knownTorrent)
            throw new HandshakeException(
                    new StringBuilder("Handshake for unknow torrent ")
                            .append(Torrent.byteArrayToHexString(hs.getInfoHash()))
                            .append(" from ").append(channel).append(".")
                            .toString());

        // A null expected ID skips this check; the only caller passes null, so any peer ID is
        // accepted.
        if (expectedPeerId != null && !Arrays.equals(hs.getPeerId(), expectedPeerId))
            throw new HandshakeException(
                    new StringBuilder("Announced peer ID ")
                            .append(Torrent.byteArrayToHexString(hs.getPeerId()))
                            .append(" did not match expected peer ID ")
                            .append(Torrent.byteArrayToHexString(expectedPeerId))
                            .append(".").toString());

        Peer peer = channel.initPeer(hs);
        log.info("Handshaked with {}, peer ID is {}.", peer,
                Torrent.byteArrayToHexString(hs.getPeerId()));
        return peer;
    }

    public IncomingConnectionListener getListenerByInfoHash(byte[] infoHashBytes) {
        // A null or empty hash yields null without a hex conversion or map lookup.
        if (infoHashBytes == null || infoHashBytes.length == 0) {
            log.debug("Can't get peer listener because infohash is {}", infoHashBytes);
            return null;
        }
        String infoHash = Torrent.byteArrayToHexString(infoHashBytes);
        IncomingConnectionListener incomingConnectionListener;
        synchronized (listenerMap) {
            incomingConnectionListener = listenerMap.get(infoHash);
        }
        // A registered listener that is not ready is treated as absent.
        if (incomingConnectionListener != null && incomingConnectionListener.isReady()) return incomingConnectionListener;

        return null;
    }

    protected ChannelFuture sendHandshake(Channel channel, byte[] infoHash) {
        // Our own peer ID is taken from the torrent client registered for this hash, so that
        // client must be registered and ready.
        AbstractTorrentClient abstractTrackerClient = (AbstractTorrentClient) getListenerByInfoHash(infoHash);
        Handshake handshake = new Handshake(infoHash, abstractTrackerClient.getSelf().getPeerId().array());
        // Advertises extension support in the reserved handshake bits.
        handshake.setHaveExtensionSupport(true);
        return channel.writeAndFlush(handshake);
    }

    protected void fireNewPeerConnection(Peer peer, byte[] infohash) {
        IncomingConnectionListener listener = getListenerByInfoHash(infohash);
        if (listener != null && listener.isReady())
            listener.handleNewPeerConnection(peer);
    }


    protected void handleFailedConnection(Peer peer) {
        log.info("Connection failed to {}.", peer);
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void handleInSessionOpened(TorrentSession channel) {
    }


    protected class TorrentChannelOutboundHandlerAdapter extends ChannelOutboundHandlerAdapter {

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            RuntimeStat commandRuntime = null;
            if (msg instanceof Handshake) commandRuntime = new RuntimeStat("torrent.out.Handshake");
            else if (msg instanceof PeerMessage)
                commandRuntime = new RuntimeStat("torrent.out." + ((PeerMessage) msg).getType().name());
            if (commandRuntime != null)
                statisticContainer.addCommandRuntime(commandRuntime);
            super.write(ctx, msg, promise);
        }
    }

    private class TorrentChannelInboundHandlerAdapter extends ChannelInboundHandlerAdapter {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            RuntimeStat commandRuntime = new RuntimeStat("torrent.InSession Opened");
            handleInSessionOpened(new TorrentSession(ctx.channel()));
            statisticContainer.addCommandRuntime(commandRuntime);
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            RuntimeStat commandRuntime = new RuntimeStat("torrent.InSession Closed");
            // getTorrentSession may return null for a channel with no session, which
            // handleSessionClose logs and ignores.
            handleSessionClose(TorrentSession.getTorrentSession(ctx.channel()));
            statisticContainer.addCommandRuntime(commandRuntime);
            super.channelInactive(ctx);
        }


        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The timeout statistic is recorded only when the cause is a timeout; I/O errors are
            // logged at debug level, others at error, and the channel is closed in every case.
            RuntimeStat commandRuntime = new RuntimeStat("torrent.InSession TimedOut");
            Channel channel = ctx.channel();
            if (cause instanceof IOException) {
                log.debug("error on " + channel.remoteAddress(), cause);
            } else
                log.error("error on " + channel.remoteAddress(), cause);

            if (Utils.isTimedOut(cause)) {
                statisticContainer.addCommandRuntime(commandRuntime);
            }

            channel.close();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // Passing false means every message read here is treated as on an accepted connection,
            // so a handshake read here is answered.
            handleMessage(TorrentSession.getTorrentSession(ctx.channel()), (TorrentProtocolMessage) msg, false);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent e = (IdleStateEvent) evt;
                // Only reader idleness closes the session; writer and all-idle events are ignored.
                if (e.state() == IdleState.READER_IDLE) {
                    log.info("Closing session by timeout: {}", ctx.channel().remoteAddress());
                    ctx.close();
                }
            }
        }

    }

    public void handleSessionClose(final TorrentSession session) {
        if (session == null) {
            log.debug("Closed connection without TorrentSession");
            return;
        }
        // Locks the session so closing does not interleave with a queued message that holds the
        // same lock.
        synchronized (session) {
            Peer peer = session.getPeer();
            // No peer, or a plain Peer that never became a SharingPeer, means the handshake did
            // not complete.
            if (peer == null || !(peer instanceof SharingPeer)) {
                if (log.isDebugEnabled())
                    log.debug("fireFailedConnection, because session is closed before handshake, for peer {}", peer);
                if (peer != null)
                    handleFailedConnection(peer);
            } else if (peer instanceof SharingPeer) {
                SharingPeer sharingPeer = (SharingPeer) peer;
                // An established peer is told about the disconnect first, then the
                // failed-connection hook runs as well.
                sharingPeer.handleDisconnect();
                handleFailedConnection(peer);
            }


        }
    }

    public abstract InetAddress getHost();

    public abstract int getPort();

    protected void handleMessage(final TorrentSession session, final TorrentProtocolMessage message, final boolean outConnection) {
        // Created when the message is queued; start() is called only when the queued work runs.
        final RuntimeStat commandRuntime = new RuntimeStat("torrent.in." + message.getName());

        // The message is handled inside the runnable queued with the session's command queue, not
        // in channelRead itself.
        sessionCommandExecutor.add(session.getSessionCommandQueue(), new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (session) {
                        // Messages still queued when the session disconnects are dropped.
                        if (!session.isConnected()) return;
                        commandRuntime.start();

                        if (message instanceof Handshake) {
                            Handshake hs = (Handshake) message;
                            // An incoming connection (outConnection false) means the remote side
                            // spoke first, so we must answer the handshake.
                            processHandshake(session, hs, !outConnection);
                            statisticContainer.addCommandRuntime(commandRuntime);
                        } else if (message instanceof PeerMessage) {
                            PeerMessage peerMessage = (PeerMessage) message;
                            handlePeerMessage(session, peerMessage);
                            statisticContainer.addCommandRuntime(commandRuntime);
                        } else
                            log.warn("Unknown message !!! Check message decoder !!! Message: {}", message);
                    }
                } catch (Throwable t) {

                    log.error("Error: {}", t.getMessage());
                    log.debug("Error: ", t);
                }
            }
        });
    }

    private void handlePeerMessage(TorrentSession session, PeerMessage message) throws MessageValidationException {
        synchronized (session) {
            try {
                SharingPeer sharingPeer = session.getSharingPeer();
                // Validation uses the peer's own torrent; a MessageValidationException goes up to
                // handleMessage, while a HandshakeException is logged here.
                message.validate(sharingPeer.getTorrentContainer().getTorrent());
                sharingPeer.handleMessage(message);
            } catch (HandshakeException t) {

                log.error("Error processing message {}  : {}", message, t.getMessage());
            }
        }
    }

    /**
     * Incoming connection first tries to read and validate handshake request, and last try it to provide that.
     *
     * @param session      session where handshake will processed
     * @param sendResponse if true, then handshake come from client
     * @throws IOException
     */
    private void processHandshake(final TorrentSession session, final Handshake handshake, boolean sendResponse) throws IOException {
        try {
            synchronized (session) {
                final Peer peer = validateHandshake(session, handshake, null);

                if (sendResponse) {
                    // Our handshake is written before the listener learns of the peer.
                    ChannelFuture writeFuture = sendHandshake(session.getConnection(), handshake.getInfoHash());

                    // Runs whether or not the write succeeded, and queues the notification on the
                    // session's command queue instead of running it in the write callback.
                    writeFuture.addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(final ChannelFuture future) throws Exception {
                            sessionCommandExecutor.add(session.getSessionCommandQueue(), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        fireNewPeerConnection(peer, handshake.getInfoHash());
                                    } catch (Throwable t) {

                                        log.error("Error: {}", t.getMessage());
                                        log.debug("Error: ", t);
                                    }
                                }
                            });
                        }
                    });
                } else fireNewPeerConnection(peer, handshake.getInfoHash());

            }
        } catch (HandshakeException e) {
            // A rejected handshake closes the session; I/O errors go up to handleMessage, which
            // logs them.
            log.info("Error handshaking:", e);
            session.close();
        }
    }


}
