/*
 * Starts ClientInfo, ShotdownManager, EventDispatcher, UpnpMediaService and ServerSocketProvider
 * in a Spring context, binds a Netty server channel through the provider, then drives the UPnP
 * port-mapping path by hand. It checks four things: the bound port lies in the provider's range, a
 * jUPnP PortMappingListener is registered, the mapping call waits at least two seconds, and host
 * and port stay the local ones when no router answers. tearDown clears the interface property,
 * then closes the channel, the event loop and the context, in that order.
 */
package tv.tz.client.torrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.jupnp.registry.RegistryListener;
import org.jupnp.support.igd.PortMappingListener;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import tv.tz.client.ClientInfo;
import tv.tz.client.ShotdownManager;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.upnp.UpnpMediaService;
import tv.tz.torrent.IBindable;

/** Job 22: the peer port mapping goes through the jUPnP port-mapping listener. */
class ServerSocketProviderTest {

	private AnnotationConfigApplicationContext context;
	private NioEventLoopGroup group;
	private NioServerSocketChannel channel;

	@AfterEach
	void tearDown() throws Exception {
		// Clearing the interface restriction set by the test keeps later tests in the JVM from
		// inheriting it.
		System.clearProperty("org.jupnp.network.useInterfaces");
		if (channel != null) {
			channel.close().sync();
		}
		if (group != null) {
			group.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS).sync();
		}
		if (context != null) {
			// The shutdown manager's own hooks run before the context itself is closed.
			context.getBean(ShotdownManager.class).processShotdown();
			context.close();
		}
	}

	@Test
	void portMappingSearchesForARouterAndKeepsTheLocalAddressWhenNoneAnswers() throws Exception {
		// jUPnP's network interfaces are restricted to lo, so the router search stays on the
		// loopback interface.
		System.setProperty("org.jupnp.network.useInterfaces", "lo");
		context = new AnnotationConfigApplicationContext();
		// The properties storage is registered as a ready instance, so the context neither
		// constructs it nor processes it as a class.
		context.getBeanFactory().registerSingleton("clientPropertiesStorage", new ClientPropertiesStorage());
		context.register(ClientInfo.class, ShotdownManager.class, EventDispatcher.class, UpnpMediaService.class,
				ServerSocketProvider.class);
		context.refresh();
		context.getBean(ClientInfo.class).setIpAddress("127.0.0.1");

		group = new NioEventLoopGroup(1);
		// Binds a real channel on the address the provider chooses, with a do-nothing child
		// handler; syncUninterruptibly waits for the bind, so a failed bind throws right here.
		IBindable bindable = address -> (NioServerSocketChannel) new ServerBootstrap().group(group)
				.channel(NioServerSocketChannel.class).childHandler(new ChannelInboundHandlerAdapter())
				.bind(address).syncUninterruptibly().channel();
		ServerSocketProvider provider = context.getBean(ServerSocketProvider.class);
		// The local address asks for port 0, yet the assertion below shows the provider picks a
		// port from its own range rather than letting the system choose.
		provider.setLocalAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		channel = provider.bind(bindable);
		int localPort = channel.localAddress().getPort();
		assertTrue(localPort >= ServerSocketProvider.PORT_RANGE_START && localPort <= ServerSocketProvider.PORT_RANGE_END);

		// A loopback address is not site-local, so bind() maps nothing; the mapping path is run here.
		long start = System.currentTimeMillis();
		provider.bindMappedSocket();
		long waited = System.currentTimeMillis() - start;

		UpnpMediaService upnpMediaService = context.getBean(UpnpMediaService.class);
		boolean listening = false;
		for (RegistryListener listener : upnpMediaService.getUpnpService().getRegistry().getListeners()) {
			listening |= listener instanceof PortMappingListener;
		}
		assertTrue(listening);
		// The mapping call blocks for at least 2000 ms, waiting for a router, before keeping the
		// local address.
		assertTrue(waited >= 2000, "waited " + waited);
		assertEquals(InetAddress.getLoopbackAddress(), provider.getHost());
		assertEquals(localPort, provider.getPort());
	}
}
