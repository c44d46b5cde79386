/*
 * A Netty client connector that keeps one session open to a server and retries the connection
 * every 10 seconds. init builds a two-thread worker group and hands it, with the RC4 protocol
 * provider, to the base connector. start schedules connect() to run repeatedly. connect tries the
 * IPv6 address first when that is enabled, then the IPv4 address. The inner handler creates the
 * CatalogSession when a channel becomes active and clears it when the channel goes inactive,
 * firing Connected and Disconnected events. While it is connected, the handler counts incoming
 * messages, routes them to the message processor, and sends a ping when the link is idle. The
 * clientSession field, guarded by this instance's lock, is shared state: connect skips its attempt
 * while it is non-null.
 */
package tv.tz.client;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.net.InetSocketAddress;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import tv.tz.catalog.client.ClientMessageProcessor;
import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.SystemCommandFactory;
import tv.tz.catalog.server.tcp.AbstractConnector;
import tv.tz.catalog.server.tcp.protocol.RC4ProtocolProvider;
import tv.tz.catalog.statistics.AbstractStatCounter;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.ConnectedEvent;
import tv.tz.client.event.DisconnectedEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

public abstract class AbstractClientHandler extends AbstractConnector {

    private static final Logger log = LoggerFactory.getLogger(AbstractClientHandler.class);
    /**
     * Used twice: as the delay between scheduled connect runs, and (cast to int) as the 10000 ms
     * timeout for the IPv4 attempt.
     */
    private static final long RECONNECT_DELAY = 10000;

    @Inject
    protected ClientMessageProcessor messageProcessor;
    @Inject
    private SystemCommandFactory commandFactory;

    @Value("${server.port}")
    private Integer serverPort;
    @Inject
    private ClientPropertiesStorage propertiesStorage;
    @Inject
    private ClientTimer timer;

    @Inject
    private RC4ProtocolProvider protocolProvider;


    /**
     * Non-null only between channelActive and channelInactive. It is read and written under the
     * outer instance lock everywhere except userEventTriggered and the event fired in
     * channelActive.
     */
    private CatalogSession clientSession;
    /**
     * Non-null exactly while the client is started, so isStarted just tests it; start sets it and
     * stop clears it.
     */
    private ScheduledFuture<?> connectTask;
    private NioEventLoopGroup workerGroup;

    @PostConstruct
    public void init() {
        workerGroup = new NioEventLoopGroup(2);
        super.init(workerGroup, protocolProvider);
        // Inherited idle setting; the handler below reacts only to ALL_IDLE events.
        allIdleTimeSeconds = 60;
    }

    @Override
    protected ChannelHandler getMessageHandler() {
        // Returns a fresh handler on each call; all of its state lives in the outer instance's
        // fields.
        return new ClientMessageHandler();
    }

    private class ClientMessageHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object message) throws Exception {
            try {
                // Anything the pipeline did not turn into a Message is dropped without being
                // counted.
                if (!(message instanceof Message)) {
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder("can't process not deserialized messages ").append(message).toString());
                    }
                    return;
                }
                // Counts every Message, including the informational ones handled below.
                getClientCPMAggrigator().add(1L);
                Message inputMessage = (Message) message;

                // A message with no object name is only logged as server information and is never
                // passed to the processor.
                if (inputMessage.getObjectName() == null) {
                    log.info(new StringBuilder("information message from the server: ").append(inputMessage.getCommandValue()).toString());
                } else {
                    messageProcessor.processMessage(inputMessage, clientSession);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps a processing failure inside this callback, so it never
                // reaches exceptionCaught.
                log.error("error processing mina message: ", e);
            }
        }


        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);

            Channel channel = ctx.channel();

            // Takes the same monitor as start, stop, isStarted and the check in connect, so
            // clearing the session cannot interleave with a connect check.
            synchronized (AbstractClientHandler.this) {
                if (clientSession != null) {
                    clientSession.close();

                    // The event is fired before the field is nulled, so listeners receive the
                    // session that has just closed.
                    getEventDispatcher().fireEvent(new DisconnectedEvent(this, clientSession));
                    // Resetting to null is what lets the next scheduled connect run try again.
                    clientSession = null;
                }
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);

            Channel channel = ctx.channel();

            synchronized (AbstractClientHandler.this) {
                // Overwrites the field under the lock; connect has already seen it as null before
                // this channel was opened.
                clientSession = new CatalogSession();
                clientSession.initSession(channel);
            }

            log.debug("CONNECTION ESTABLISHED SUCCESSFULY (local) {} ->   (remote) {}", channel.localAddress(), channel.remoteAddress()
            );

            getEventDispatcher().fireEvent(new ConnectedEvent(this, clientSession));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            log.error("Error:", cause);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;

                // ALL_IDLE means neither a read nor a write happened during the idle period; a
                // ping keeps the link in use.
                if (event.state() == IdleState.ALL_IDLE) {
                    try {
                        if (clientSession != null) {
                            clientSession.writeMessage(commandFactory.createPingCommand());
                        }
                    } catch (Exception e) {
                        log.warn("Exception on send ping command", e);
                    }

                }
            }
        }
    }


    public synchronized void start() {
        // A second start is refused, so at most one periodic connect task exists at a time.
        if (isStarted()) {
            log.warn("Can't start. Client Handler already started !!!");
            return;
        }

        log.info("Starting Connect Task");
        // An initial delay of 0 makes the first attempt run at once. Later runs start 10000 ms
        // after the previous one finishes. Because connect returns early while a session exists,
        // the task keeps running while connected and reconnects after a drop.
        connectTask = timer.getScheduledExecutorService().
                scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        // Per the ScheduledExecutorService contract, an exception escaping run
                        // would cancel all later runs; catching Throwable keeps retries going.
                        try {
                            connect();
                        } catch (Throwable t) {
                            log.error("Error:", t);
                        }
                    }
                }, 0L, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (connectTask == null) {
            log.warn("Can't stop. Client Handler not started !!!");
            return;
        }
        log.info("Stopping Connect Task");
        // Passing true may interrupt an attempt that is blocked in sync.
        connectTask.cancel(true);
        connectTask = null;
        // Only closes the session; the field itself is reset by channelInactive.
        if (clientSession != null) {
            clientSession.close();
        }
    }

    public synchronized boolean isStarted() {
        if (connectTask != null) {
            return true;
        }
        return false;
    }

    protected void connect() {
        // Only the check is locked. The blocking attempt below runs without holding the monitor
        // that the channel callbacks and stop need.
        synchronized (this) {
            if (clientSession != null) {
                log.warn("Already connected !");
                return;
            }
        }

        ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();

        // The second argument true is passed as the default, so IPv6 is tried unless the property
        // is explicitly false.
        boolean enableIpv6 = propertiesStorage.getBooleanProperty(ClientPropertyEnum.ENABLE_IPV6, true);

        if (enableIpv6) {
            try {
                // IPv6 gets a short 500 ms timeout, and success returns before the IPv4 attempt.
                connect(resourceManager.getStringResource(ResourceEnum.SERVER_ADDRESS_6), serverPort, 500);
                return;
            } catch (Throwable t) {
                // Any IPv6 failure, including the timeout, falls through to IPv4.
                log.warn("Unable to connect by ipv6:", t);
                log.debug("Connecting by ipv4");
            }
        }

        try {
            connect(resourceManager.getStringResource(ResourceEnum.SERVER_ADDRESS), serverPort, (int) RECONNECT_DELAY);
        } catch (Throwable t) {
            // Failures are only logged; the next attempt comes after RECONNECT_DELAY.
            log.warn("Can't connect:", t);
        }
    }

    protected void connect(String host, int port, int timeout) throws Throwable {
        log.debug("TRYING TO ESTABLISH CONNECTION WITH {}:{}", host, port);
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);

        // The timeout is set on the shared connector before each attempt, so the 500 ms and 10000
        // ms values apply to their own attempts.
        setConnectionTimeout(timeout);

        ChannelFuture channelFuture = connect(socketAddress);
        // Blocks until the connect completes; Netty's sync rethrows the failure cause when the
        // connect fails.
        channelFuture.sync();

        Channel channel = channelFuture.channel();
        // The active check makes a channel that closed right after connecting count as a failure
        // too.
        if (channel == null || !channel.isActive()) {
            throw new Exception("Unbale to connect");
        }
    }


    /**
     * Subclasses supply the event dispatcher and the message counter used by the handler above.
     */
    public abstract AbstractEventDispatcher getEventDispatcher();

    public abstract AbstractStatCounter getClientCPMAggrigator();
}
