/*
 * Stand-in for the remote catalog server, which can't be had: a small working replacement that
 * the client reaches on loopback. It speaks the client's own protocol with the project's own
 * classes (RC4 framing through RC4Encoder/RC4Decoder on an AbstractAcceptor, Message, the DTOs)
 * and serves over HTTP what the client fetches (update check, server properties, covers,
 * screenshots, .torrent files, keepalive, log upload, speed-test files). Replies are computed
 * from its own state: the data folder it starts with and what the clients' commands add.
 *
 * Start: java -cp target/classes:<classpath> standin.catalog.CatalogServer [dataFolder]
 * Settings (system properties): catalog.port (47100), http.port (47180).
 */
package standin.catalog;

import io.netty.channel.ChannelHandler;
import io.netty.channel.nio.NioEventLoopGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import tv.tz.catalog.server.tcp.AbstractAcceptor;
import tv.tz.catalog.server.tcp.protocol.RC4Decoder;
import tv.tz.catalog.server.tcp.protocol.RC4Encoder;
import tv.tz.catalog.server.tcp.protocol.RC4ProtocolProvider;
import tv.tz.catalog.server.trafficstat.TrafficStat;
import tv.tz.util.AplicationContextHolder;

public class CatalogServer {
	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final Set<ClientConnection> connections = new CopyOnWriteArraySet<ClientConnection>();
	final CatalogState state;
	final CatalogHandlers catalog;
	final CommunityHandlers community;
	final SubscriptionHandlers subscriptions;
	private final MessageHandlers messages;
	private final ChatHandlers chat;
	final StatisticsHandlers statistics;
	private final AdsHandlers ads;
	final File dataFolder;
	private AnnotationConfigApplicationContext codecContext;
	private NioEventLoopGroup workers;
	private HttpServer http;
	int httpPort;

	public CatalogServer(File dataFolder) throws IOException {
		this.dataFolder = dataFolder;
		this.state = new CatalogState(dataFolder);
		new SessionHandlers(this).register();
		new AccountHandlers(this).register();
		new TrackerHandlers(this).register();
		catalog = new CatalogHandlers(this);
		catalog.register();
		(community = new CommunityHandlers(this)).register();
		(messages = new MessageHandlers(this)).register();
		(chat = new ChatHandlers(this)).register();
		(subscriptions = new SubscriptionHandlers(this)).register();
		new ProfileHandlers(this).register();
		(statistics = new StatisticsHandlers(this)).register();
		(ads = new AdsHandlers(this)).register();
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : "stubs/standin/catalog/data");
		CatalogServer server = new CatalogServer(data);
		server.start(Integer.getInteger("catalog.port", 47100), Integer.getInteger("http.port", 47180));
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Catalog server stand-in listening on 127.0.0.1:" + Integer.getInteger("catalog.port", 47100)
				+ ", HTTP on " + server.httpPort + ", data " + data.getAbsolutePath());
	}

	void register(String objectName, String commandName, Handler handler) {
		handlers.put(objectName + ":" + commandName, handler);
	}

	/** The base URL of this server's HTTP side, e.g. http://127.0.0.1:47180/ */
	String httpBase() {
		return "http://127.0.0.1:" + httpPort + "/";
	}

	public void start(int port, int httpPort) throws IOException {
		codecContext = new AnnotationConfigApplicationContext(TrafficStat.class, RC4Encoder.class, RC4Decoder.class,
				RC4ProtocolProvider.class, AplicationContextHolder.class);
		workers = new NioEventLoopGroup(2);
		AbstractAcceptor acceptor = new AbstractAcceptor() {
			@Override
			protected ChannelHandler getMessageHandler() {
				return new ClientConnection(CatalogServer.this);
			}
		};
		acceptor.init(workers, codecContext.getBean(RC4ProtocolProvider.class));
		acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		startHttp(httpPort);
	}

	public void stop() {
		chat.stop();
		if (http != null) {
			http.stop(0);
		}
		if (workers != null) {
			workers.shutdownGracefully();
		}
		if (codecContext != null) {
			codecContext.close();
		}
		// the temporary work folder: generated shares, torrents, pictures, uploads
		org.apache.commons.io.FileUtils.deleteQuietly(state.workFolder);
	}

	/** The id of the user's newest subscription hit; null while the user has none. */
	Long topSubscriptionId(Long userId) {
		return subscriptions.topHitId();
	}

	void onDisconnect(ClientConnection connection) {
		state.dropPeersOf(connection);
	}

	private void startHttp(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
		httpPort = http.getAddress().getPort();
		http.createContext("/update.properties", exchange -> sendProperties(exchange, state.updateProperties()));
		http.createContext("/server.properties", exchange -> sendProperties(exchange, state.serverProperties(httpBase())));
		http.createContext("/keepalive", exchange -> {
			state.keepalive(exchange.getRequestURI().getQuery());
			send(exchange, 200, new byte[0]);
		});
		http.createContext("/logs", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			File file = state.storeUpload("logs", body);
			send(exchange, 200, file.getName().getBytes());
		});
		http.createContext("/static/", exchange -> {
			File file = new File(dataFolder, exchange.getRequestURI().getPath().substring(1));
			if (!file.isFile()) {
				// what the catalog made at start or got from clients: torrents, covers, screenshots
				file = new File(state.workFolder, exchange.getRequestURI().getPath().substring(1));
			}
			if (file.isFile()) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		http.createContext("/", exchange -> catalog.relayStream(exchange));
		messages.http(http);
		statistics.http(http);
		ads.http(http);
		http.start();
	}

	private static void sendProperties(HttpExchange exchange, Properties properties) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		properties.store(out, null);
		send(exchange, 200, out.toByteArray());
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			in.readAllBytes();
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
