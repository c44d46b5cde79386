package standin.catalog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.catalog.server.message.AuthCommandFactoryImpl;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.SystemCommandFactoryImpl;
import tv.tz.catalog.server.tcp.AbstractConnector;
import tv.tz.catalog.server.tcp.protocol.RC4ProtocolProvider;
import tv.tz.client.CatalogSession;
import tv.tz.util.AplicationContextHolder;

/**
 * Test helper: one client connection to the catalog-server stand-in, over the project's own
 * connector and RC4 framing, collecting what the server sends.
 */
public class StandinClient implements AutoCloseable {
	public static final SystemCommandFactoryImpl SYSTEM = new SystemCommandFactoryImpl();
	static final AuthCommandFactoryImpl AUTH = new AuthCommandFactoryImpl();

	/**
	 * Filled on the event-loop thread by the inbound handler and drained by the test thread; the
	 * blocking queue carries messages between the two.
	 */
	final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
	private final NioEventLoopGroup group = new NioEventLoopGroup(1);
	private final Channel channel;
	/**
	 * Set by register() from the REGISTR_CLIENT reply; null until then.
	 */
	Long clientId;

	StandinClient(int port) throws InterruptedException {
		// The pipeline ends in this handler, which only enqueues messages and never answers them.
		AbstractConnector connector = new AbstractConnector() {
			@Override
			protected ChannelHandler getMessageHandler() {
				return new SimpleChannelInboundHandler<Message>() {
					@Override
					protected void channelRead0(ChannelHandlerContext ctx, Message message) {
						received.add(message);
					}
				};
			}
		};
		connector.init(group, AplicationContextHolder.getBean(RC4ProtocolProvider.class));
		// sync() blocks until the TCP connection is made and rethrows its failure, so the
		// constructor returns only with a connected channel.
		channel = connector.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
	}

	/** A stand-in started on free loopback ports with the project's data folder. */
	public static class Standin implements AutoCloseable {
		final CatalogServer server;
		final int port;

		/**
		 * Loads the catalog from the data folder and starts it on two fresh ports. Only the first
		 * is kept, as the port clients connect to; the second is the HTTP port, as UpdateCheckTest
		 * shows.
		 */
		public Standin() throws IOException {
			server = new CatalogServer(new File("stubs/standin/catalog/data"));
			port = freePort();
			server.start(port, freePort());
		}

		public StandinClient client() throws InterruptedException {
			// Each call opens and registers a new connection; the caller owns it and must close
			// it.
			return new StandinClient(port).register();
		}

		@Override
		public void close() {
			server.stop();
		}
	}

	static int freePort() throws IOException {
		// Port 0 lets the OS choose a free loopback port; the socket is closed on return so the
		// server can bind it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	public void send(Message message) throws InterruptedException {
		channel.writeAndFlush(message).sync();
	}

	/** A catalog session of the client's model whose messages go out over this connection. */
	public CatalogSession session() {
		return new CatalogSession() {
			@Override
			public void writeMessage(Message message) {
				try {
					send(message);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** Waits for the next message with these names, passing over others. */
	public Message await(String objectName, String commandName) throws InterruptedException {
		// One 10-second deadline covers the whole wait however many unrelated messages arrive;
		// each poll waits only for the time left, and a null poll means it ran out.
		long end = System.currentTimeMillis() + 10000;
		List<Message> others = new ArrayList<Message>();
		try {
			while (System.currentTimeMillis() < end) {
				Message message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (message == null) {
					break;
				}
				if (objectName.equals(message.getObjectName()) && commandName.equals(message.getCommandName())) {
					return message;
				}
				others.add(message);
			}
		} finally {
			// Skipped messages go back to the tail of the queue on a match, a timeout or an
			// interrupt, behind anything that arrived meanwhile, so a later await still finds
			// them.
			received.addAll(others);
		}
		throw new AssertionError("No " + objectName + ":" + commandName + " came; got " + others.size() + " other message(s)");
	}

	/** True if no message with these names comes within the given time. */
	boolean nothing(String objectName, String commandName, long millis) throws InterruptedException {
		// Sleeps the whole time, then scans without removing anything, so a matching message stays
		// queued for a later await.
		Thread.sleep(millis);
		for (Message message : received) {
			if (objectName.equals(message.getObjectName()) && commandName.equals(message.getCommandName())) {
				return false;
			}
		}
		return true;
	}

	/** Registers this client (REGISTR_CLIENT), as a fresh client does. */
	StandinClient register() throws InterruptedException {
		send(SYSTEM.createRegistrClient(new DtoClientInfo()));
		clientId = (Long) await("system", "REGISTR_CLIENT").getCommandValue();
		return this;
	}

	DtoLogin login(String login, String password) throws InterruptedException {
		DtoLogin dto = new DtoLogin();
		dto.setLogin(login);
		dto.setPassword(password);
		send(AUTH.createLogin(dto));
		return (DtoLogin) await("auth", "Login").getCommandValue();
	}

	/** Registers a new user (REGISTER_NEW_USER) and logs in as him. */
	DtoLogin newUser(String login) throws InterruptedException {
		// The login doubles as password and as the e-mail's local part, which is why the later
		// login() passes the same string twice.
		DtoUser user = new DtoUser();
		user.setLogin(login);
		user.setPassword(login);
		user.setEmail(login + "@localhost");
		send(AUTH.createRegisterNewUser(user));
		await("auth", "REGISTER_NEW_USER");
		return login(login, login);
	}

	public static MessageProcessingContext context(Message message) {
		// Only the message is supplied; the other two arguments are null.
		return new MessageProcessingContext(null, message, null);
	}

	/** Sets a field the DI container would inject, for running a client handler on its own. */
	public static void inject(Object target, String name, Object value) throws ReflectiveOperationException {
		// Walks from the runtime class up through its superclasses and sets the first field with
		// that name, so a subclass field hides a parent's of the same name; NoSuchFieldException
		// comes only after every class is searched.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@Override
	public void close() {
		// The channel is closed first, then the event loop is shut down with no quiet period and
		// at most one second of waiting, both ignoring interrupts.
		channel.close().syncUninterruptibly();
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
	}
}
