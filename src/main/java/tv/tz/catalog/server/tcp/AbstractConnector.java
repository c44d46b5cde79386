/*
 * Client-side counterpart of the acceptor. It builds a Netty Bootstrap on the caller's event loop
 * group, and every outgoing connection gets the same pipeline of optional idle detection, protocol
 * decoder and encoder, then the subclass handler. init must run before setConnectionTimeout or
 * connect, since both use the bootstrap it creates.
 */
package tv.tz.catalog.server.tcp;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;

public abstract class AbstractConnector extends ChannelInitializer<SocketChannel> {
	protected boolean pooledBuffers = true;
	private Bootstrap bootstrap;
	protected int readerIdleTimeSeconds;
	protected int writerIdleTimeSeconds;
	protected int allIdleTimeSeconds;
	private ProtocolProvider protocolProvider;

	/**
	 * Returns at once without waiting. A connection failure is reported through the returned
	 * future rather than thrown, so callers must wait on it or add a listener.
	 */
	public ChannelFuture connect(InetSocketAddress inetSocketAddress) {
		return bootstrap.connect(inetSocketAddress);
	}
	
	public void init(EventLoopGroup workerGroup, ProtocolProvider protocolProvider) {
		this.protocolProvider = protocolProvider;
		
		bootstrap = new Bootstrap();
		bootstrap.group(workerGroup);
		bootstrap.channel(NioSocketChannel.class);
		// Set as handler rather than childHandler, so initChannel runs for each connected channel.
		bootstrap.handler(this);
	}
	
	public void setConnectionTimeout(int timeout) {
		// The value is in milliseconds and bounds how long a connect attempt waits before its
		// future fails.
		bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeout);
	}
	
	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		if(pooledBuffers)
			ch.config().setAllocator(PooledByteBufAllocator.DEFAULT);
		
		// With all idle times left at zero, no IdleStateHandler is installed.
		if(getReaderIdleTimeSeconds() > 0 || getWriterIdleTimeSeconds() > 0 || getAllIdleTimeSeconds() > 0)
			ch.pipeline().addLast(
					new IdleStateHandler(getReaderIdleTimeSeconds(), getWriterIdleTimeSeconds(), getAllIdleTimeSeconds()));
		
		ch.pipeline().addLast(getProtocolProvider().getDecoder());
		ch.pipeline().addLast(getProtocolProvider().getEncoder());
		ch.pipeline().addLast(getMessageHandler());
	}
	
	/**
	 * Called once per new channel; it supplies the last handler, which receives decoded objects.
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
