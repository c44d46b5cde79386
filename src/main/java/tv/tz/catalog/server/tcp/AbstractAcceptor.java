/*
 * Sets up a Netty TCP server. Each accepted connection gets a pipeline of optional idle detection,
 * then the protocol decoder and encoder, then a handler supplied by the subclass. init must be
 * called first, because it creates the bootstrap that setConnectionTimeout, setBacklog and bind
 * all use. The instance is itself the child handler, so initChannel runs once for every accepted
 * socket.
 */
package tv.tz.catalog.server.tcp;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAcceptor extends ChannelInitializer<SocketChannel> {
	private static final Logger log = LoggerFactory.getLogger(AbstractAcceptor.class);
	/**
	 * Defaults to true; while true, every accepted channel allocates its buffers from the shared
	 * pooled allocator.
	 */
	protected boolean pooledBuffers = true;
	private ServerBootstrap bootstrap;
	/**
	 * Idle timeouts are in seconds. When all three stay at their default of zero, no
	 * IdleStateHandler is added.
	 */
	protected int readerIdleTimeSeconds;
	protected int writerIdleTimeSeconds;
	protected int allIdleTimeSeconds;
	private ProtocolProvider protocolProvider;
	/**
	 * Created in init with two threads, which accept connections; the caller's worker group
	 * handles the I/O of accepted channels.
	 */
	private NioEventLoopGroup bossGroup;

	public NioServerSocketChannel bind(InetSocketAddress inetSocketAddress) throws IOException {
		try {
			// sync blocks until the bind finishes. Any failure, including interruption, is wrapped
			// into the IOException thrown below.
			ChannelFuture channelFuture = bootstrap.bind(inetSocketAddress).sync();

			NioServerSocketChannel channel = (NioServerSocketChannel) channelFuture.channel();
			log.info("bind {} to {} sucessfull", this.getClass().getSimpleName(), inetSocketAddress);

			return channel;
		} catch (Throwable t) {
			throw new IOException("Unable to bind to " + inetSocketAddress, t);
		}
	}
	
	public void init(EventLoopGroup workerGroup, ProtocolProvider protocolProvider) {
		this.protocolProvider = protocolProvider;
		bossGroup = new NioEventLoopGroup(2);
		
		bootstrap = new ServerBootstrap();
		
		bootstrap.group(bossGroup, workerGroup);
		bootstrap.channel(NioServerSocketChannel.class);
		// Registering this object as childHandler makes initChannel run for each accepted
		// connection, not for the listening socket.
		bootstrap.childHandler(this);
	}

	public void setConnectionTimeout(int timeout) {
		// The timeout is in milliseconds, unlike the idle timeouts. It must be set before bind to
		// take effect on that bind.
		bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeout);
	}

	public void setBacklog(int backlog) {
		// Bounds the queue of connections the operating system holds before they are accepted.
		bootstrap.option(ChannelOption.SO_BACKLOG, backlog);
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		if(pooledBuffers)
			ch.config().setAllocator(PooledByteBufAllocator.DEFAULT);
		
		// The idle handler goes first so it sees raw traffic. A zero value disables that
		// particular timer.
		if(getReaderIdleTimeSeconds() > 0 || getWriterIdleTimeSeconds() > 0 || getAllIdleTimeSeconds() > 0)
			ch.pipeline().addLast(
					new IdleStateHandler(getReaderIdleTimeSeconds(), getWriterIdleTimeSeconds(), getAllIdleTimeSeconds()));
		
		// Inbound bytes pass through the decoder and then the message handler, while outbound
		// messages from the handler pass through the encoder. The provider is asked for new
		// handlers for every channel.
		ch.pipeline().addLast(getProtocolProvider().getDecoder());
		ch.pipeline().addLast(getProtocolProvider().getEncoder());
		ch.pipeline().addLast(getMessageHandler());
	}
	
	/**
	 * Called once per accepted channel; the handler it returns sits last in the pipeline and
	 * receives decoded objects.
	 */
	protected abstract ChannelHandler getMessageHandler();

	public int getReaderIdleTimeSeconds() {
		return readerIdleTimeSeconds;
	}

	public int getWriterIdleTimeSeconds() {
		return writerIdleTimeSeconds;
	}

	public int getAllIdleTimeSeconds() {
		return allIdleTimeSeconds;
	}

	protected ProtocolProvider getProtocolProvider() {
		return protocolProvider;
	}
}
