/*
 * Runs a two-peer transfer inside one JVM on loopback. A parent Spring context holds the protocol,
 * tracker and streaming beans, and each Node adds a child context with its own
 * ClientConnectionHandler. seed writes two random files, hashes them into a torrent, starts the
 * seeder with every piece marked done and waits for its announce in SWARM. Each test then starts
 * the leecher, which announces and gets the peer list back through LoopbackTrackerAnnounce and
 * TrackerController. Tests call unchokeInterestedPeers to run the seeder's choke round at once,
 * and stopNodes shuts every node's threads and clears the shared priority configs.
 */
package tv.tz.torrent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.PropertiesPropertySource;

import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.trafficstat.TrafficStat;
import tv.tz.catalog.statistics.StatisticContainer;
import tv.tz.client.ClientSessionCommandExecutor;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.RangeDownloadAddedEvent;
import tv.tz.client.event.RangeDownloadCompleteEvent;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.stream.ClientStreamTask;
import tv.tz.client.stream.ClientTorrentStreamer;
import tv.tz.client.torrent.ClientConnectionHandler;
import tv.tz.client.torrent.TorrentActivityListener;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.torrent.TrackerClient;
import tv.tz.torrent.client.SharedTorrentImpl;
import tv.tz.torrent.client.TorrentPriorityDownloadConfig;
import tv.tz.torrent.client.announce.TcpAnnounce;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.Torrent.TorrentFile;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.torrent.common.protocol.SharedTorrent;
import tv.tz.torrent.protocol.TorrentByteToMessageDecoder;
import tv.tz.torrent.protocol.TorrentMessageToByteEncoder;
import tv.tz.torrent.protocol.TorrentProtocolProvider;
import tv.tz.torrent.stream.DownloadPriorityConfig;
import tv.tz.torrent.stream.DownloadPriorityConfigContainer;
import tv.tz.torrent.stream.DownloadRange;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.BufferPool;
import tv.tzf.client.torrent.TrackerController;
import tv.tzf.common.tracker.TrackerCommandFactory;
import tv.tzf.common.tracker.TrackerCommandFactoryImpl;
import tv.tzf.common.tracker.dto.PeerListDTO;
import tv.tzf.common.tracker.dto.StartDTO;
import tv.tzf.common.tracker.dto.TrackerDTO;
import tv.tzf.common.tracker.dto.UpdateDTO;
import tv.tzf.torrent.TrackerObjectFactory;

/**
 * Two engines on 127.0.0.1, wired as the client wires them: a seeder sharing content it made with
 * TorrentFactory, and a leecher that learns of the seeder from the tracker's peer list, handed on
 * by TrackerController.
 */
@Timeout(60)
public class SwarmTest {

	/**
	 * a.bin fills pieces 0 and 1 and ends 251424 bytes into piece 2 (1300000 - 2 * 524288). That
	 * leaves 2894304 bytes for b.bin (4194304 - 1300000).
	 */
	private static final int SIZE_A = 1300000;
	/** The two files fill 8 pieces of 512 KiB exactly; piece 2 holds the end of a.bin and the start of b.bin. */
	private static final int SIZE_B = 8 * 524288 - SIZE_A;

	/** The catalog server's tracker: infohash to the peers that announced it. */
	static final Map<String, Map<String, Peer>> SWARM = new ConcurrentHashMap<String, Map<String, Peer>>();

	/**
	 * Shared by every test and built in startContext; Node reads beans from it in its field
	 * initialisers, so no Node can be made before startContext has run.
	 */
	private static AnnotationConfigApplicationContext context;

	@TempDir
	File dir;

	/**
	 * Both nodes are rebuilt for each test: the seeder in seed, the leecher just after it, still
	 * unstarted.
	 */
	private Node seeder;
	private Node leecher;
	private File content;
	/**
	 * The torrent bytes that both the seeder and the leecher start from.
	 */
	private byte[] encoded;

	/**
	 * Stand-in for the catalog server behind the "announce" bean: start and update record the
	 * peer and are answered with the torrent's peer list, which goes to TrackerController as the
	 * server's reply would. Both engines here share that one TrackerController, which keeps one
	 * announce per infohash: the leecher registers last, so the replies reach it.
	 */
	public static class LoopbackTrackerAnnounce extends TcpAnnounce {
		/**
		 * One daemon thread runs the replies in the order the announces came in. It also lets
		 * sendMessage return before TrackerController handles the reply.
		 */
		private static final ExecutorService REPLIES = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "tracker-replies");
			t.setDaemon(true);
			return t;
		});

		@Inject
		private TrackerController trackerController;
		@Inject
		private TrackerCommandFactory commandFactory;
		@Inject
		private TrackerObjectFactory objectFactory;

		/**
		 * Only start and update are recorded and answered; every other message is dropped.
		 */
		@Override
		protected void sendMessage(Message message) {
			Object dto = message.getCommandValue();
			if (dto instanceof StartDTO || dto instanceof UpdateDTO) {
				String infoHash = ((TrackerDTO) dto).getInfoHash();
				// The mask keeps the port's low 16 bits as a value from 0 to 65535.
				Peer peer = dto instanceof StartDTO
						? new Peer(((StartDTO) dto).getIp(), ((StartDTO) dto).getPort() & 0xffff, java.nio.ByteBuffer.wrap(((StartDTO) dto).getPeerId()))
						: new Peer(((UpdateDTO) dto).getIp(), ((UpdateDTO) dto).getPort() & 0xffff, java.nio.ByteBuffer.wrap(((UpdateDTO) dto).getPeerId()));
				// Peers are keyed by hex peer id, so a repeated announce from one engine replaces
				// its entry, and every reply lists the announcer as well.
				Map<String, Peer> peers = SWARM.computeIfAbsent(infoHash, k -> new ConcurrentHashMap<String, Peer>());
				peers.put(peer.getHexPeerId(), peer);
				PeerListDTO list = objectFactory.createDTO(new ArrayList<Peer>(peers.values()));
				list.setInfoHash(infoHash);
				// A start is answered with a start message; anything else is answered with an
				// update.
				Message reply = TrackerCommandFactory.START.equals(message.getCommandName())
						? commandFactory.createStartMessage(list) : commandFactory.createUpdateMessage(list);
				REPLIES.execute(() -> {
					try {
						// A failure is rethrown unchecked on the replies thread and does not reach
						// the test thread.
						trackerController.processCommand(new MessageProcessingContext(null, reply, null));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
			}
		}
	}

	/**
	 * Binds the engine's peer socket on 127.0.0.1 at the first free port from 6881 on, as
	 * ServerSocketProvider does (below the cache peers' 6970-6979).
	 */
	static class LoopbackBindHelper implements BindHelper {
		private NioServerSocketChannel channel;

		@Override
		public NioServerSocketChannel bind(IBindable handler) throws IOException {
			// Tries ports 6881 to 6969 in turn, moving to the next one whenever the bind throws.
			for (int port = 6881; port < 6970; port++) {
				try {
					channel = handler.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
					return channel;
				} catch (IOException e) {
					// taken, try the next one
				}
			}
			throw new IOException("No free port");
		}

		@Override
		public InetAddress getHost() {
			// Every address method answers the loopback address, so the engine never learns of
			// another interface.
			return InetAddress.getLoopbackAddress();
		}

		@Override
		public int getPort() {
			// Reads the channel that bind stored, so it holds only after a successful bind.
			return channel.localAddress().getPort();
		}

		@Override
		public InetAddress getLocalHostAddress() {
			return getHost();
		}

		@Override
		public InetAddress getExactAddress() {
			return getHost();
		}
	}

	/**
	 * One client's engine: its connection handler in a context of its own, and the callbacks
	 * TorrentClientImpl gives a tracker client.
	 */
	static class Node implements TorrentActivityListener, TorrentPriorityDownloadConfig {
		final AnnotationConfigApplicationContext ctx;
		final ClientConnectionHandler handler;
		/**
		 * The executor handed out by getExecutor.
		 */
		final TorrentSubroutineScheduledThreadPoolExecutor executor = new TorrentSubroutineScheduledThreadPoolExecutor(2);
		/**
		 * The config container and the dispatcher come from the parent context, so both nodes
		 * share them; this is why the range listener checks the download id.
		 */
		final DownloadPriorityConfigContainer priorityConfigs = context.getBean(DownloadPriorityConfigContainer.class);
		final EventDispatcher eventDispatcher = context.getBean(EventDispatcher.class);
		/**
		 * Synchronized because completions are reported from the engine's threads; the list keeps
		 * them in the order they finished.
		 */
		final List<Integer> completedPieces = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch done = new CountDownLatch(1);
		final Long downloadId;
		SharedTorrentImpl torrent;
		TrackerClient client;
		AppEventListener rangeAdded;

		/**
		 * Gives each engine a child context of its own, so the two ClientConnectionHandlers do not
		 * clash while they still share the parent's beans. The placeholder configurer lets the
		 * child fill values from the test properties, and the loopback BindHelper decides where
		 * the handler binds. refresh has to come before getBean.
		 */
		Node(Long downloadId) throws IOException {
			this.downloadId = downloadId;
			ctx = new AnnotationConfigApplicationContext();
			ctx.setParent(context);
			Properties properties = new Properties();
			properties.setProperty("peer.blacklist.try.count", "3");
			properties.setProperty("peer.blacklist.timeout.m", "1");
			ctx.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("test", properties));
			ctx.registerBean(PropertySourcesPlaceholderConfigurer.class);
			ctx.registerBean(BindHelper.class, LoopbackBindHelper::new);
			ctx.register(ClientConnectionHandler.class);
			ctx.refresh();
			handler = ctx.getBean(ClientConnectionHandler.class);
			// What TorrentClientImpl does on StartTorrentClientEvent.
			handler.init();
			handler.start();
			// TorrentClientImpl answers a newly added range at once when it is already on disk.
			rangeAdded = new AppEventListener() {
				@Override
				public void handleAppEvent(AppEvent appEvent) {
					DownloadRange range = ((RangeDownloadAddedEvent) appEvent).getDownloadRange();
					// client is null until start, so ranges added before start are ignored, and
					// ranges of the other node's download are ignored too.
					if (client != null && range.getParent().getDownloadId().equals(Node.this.downloadId)
							&& client.getTorrent().isDownloadRangeComplited(range)) {
						Node.this.eventDispatcher.fireEvent(new RangeDownloadCompleteEvent(this, range));
					}
				}
			};
			eventDispatcher.addListener(RangeDownloadAddedEvent.class, rangeAdded);
		}

		/** As TorrentClientImpl.createTorentClientModel and startTorrentDownload do. */
		void start(byte[] torrentFile, File parent, Set<TorrentFile> selected, BitSet progress) throws Exception {
			// selected and progress may each be null, in which case the torrent keeps whatever it
			// starts with. The priority config source is set before the TrackerClient is built and
			// share begins announcing.
			torrent = new SharedTorrentImpl(torrentFile, parent, false, null);
			if (selected != null) {
				torrent.setSelectedFiles(selected);
			}
			if (progress != null) {
				torrent.setTorrentPiecedData(progress);
			}
			torrent.setPriorityDownloadConfig(this);
			client = new TrackerClient(handler, torrent, this);
			client.share();
		}

		@Override
		public void updateActiveTorrentState(String infoHashHex) {
		}

		@Override
		public void torrentDownloadComplited(String infoHashHex) {
			// The latch holds one count, so any later completion changes nothing.
			done.countDown();
		}

		@Override
		public void pieceComplited(SharedTorrent torrent, int i) {
			completedPieces.add(i);
		}

		@Override
		public void updateTrafficAmount(String infoHashHex, long downloaded, long uploaded, boolean seeder) {
		}

		@Override
		public void blockComplited(SharedTorrent torrent) {
		}

		@Override
		public TorrentSubroutineScheduledThreadPoolExecutor getExecutor() {
			return executor;
		}

		@Override
		public DownloadPriorityConfig getDownloadPriorityConfig(SharedTorrent torrent) {
			// Null until a streamer registers a config for this download id.
			return priorityConfigs.getByDownloadId(downloadId);
		}

		@Override
		public void prioritizedRangeDownloaded(SharedTorrent torrent, DownloadRange range) {
			eventDispatcher.fireEvent(new RangeDownloadCompleteEvent(this, range));
		}

		/**
		 * Runs the seeder's 10 s choke round now that the leecher has said it is interested,
		 * instead of waiting for the timer.
		 */
		void unchokeInterestedPeers() throws InterruptedException {
			// Polls every 20 ms for up to 10 s for a connected peer that is interested, then runs
			// the round whether or not one turned up.
			long deadline = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < deadline
					&& client.getConnected().stream().noneMatch(p -> p.isInterested())) {
				Thread.sleep(20);
			}
			client.run();
		}

		void stop() throws Exception {
			// The listener goes first, so the shared dispatcher stops reaching this node. The
			// tracker client and its init executor stop before the handler's queues and event
			// loops, and the child context is closed last.
			eventDispatcher.removeListener(RangeDownloadAddedEvent.class, rangeAdded);
			if (client != null) {
				client.stop(true);
				// initExecutor is private to AbstractTrackerClient, so it is read by reflection.
				shutdown(field(AbstractTrackerClient.class, "initExecutor").get(client));
			}
			handler.stop();
			handler.peerConnectQueue.shutdownNow();
			handler.cacheConnectQueue.shutdownNow();
			handler.workerGroup.shutdownGracefully(100, 1000, TimeUnit.MILLISECONDS);
			shutdown(field(tv.tz.catalog.server.tcp.AbstractAcceptor.class, "bossGroup").get(handler));
			executor.shutdownNow();
			ctx.close();
		}
	}

	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// Throws NoSuchFieldException if the named field is not declared on exactly that class.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void shutdown(Object service) {
		// Anything that is neither an executor nor an event loop group, null included, is left
		// alone.
		if (service instanceof ExecutorService) {
			((ExecutorService) service).shutdownNow();
		} else if (service instanceof io.netty.channel.EventLoopGroup) {
			((io.netty.channel.EventLoopGroup) service).shutdownGracefully(100, 1000, TimeUnit.MILLISECONDS);
		}
	}

	@BeforeAll
	static void startContext() {
		// Beans are looked up in this Spring context, not in a DiContext another test may have left.
		AplicationContextHolder.setDiContext(null);
		// Every bean the two engines and the streamer need is registered here in the parent
		// context.
		context = new AnnotationConfigApplicationContext();
		context.register(AplicationContextHolder.class, BufferPool.class, TrafficStat.class, StatisticContainer.class,
				TorrentByteToMessageDecoder.class, TorrentMessageToByteEncoder.class, TorrentProtocolProvider.class,
				ClientSessionCommandExecutor.class, TrackerCommandFactoryImpl.class, TrackerObjectFactory.class,
				TrackerController.class, DownloadPriorityConfigContainer.class, EventDispatcher.class,
				ClientStreamTask.class, ClientTorrentStreamer.class);
		// Prototype scope makes each lookup create a new announce, with its own injected fields.
		context.registerBean("announce", LoopbackTrackerAnnounce.class, bd -> bd.setScope("prototype"));
		// The streamer is built with the client's TorrentClient, which streaming does not use.
		context.registerBean(TorrentClient.class, () -> (TorrentClient) Proxy.newProxyInstance(
				SwarmTest.class.getClassLoader(), new Class<?>[] { TorrentClient.class }, (p, m, a) -> {
					throw new UnsupportedOperationException(m.getName());
				}));
		context.refresh();
	}

	@AfterAll
	static void closeContext() {
		context.close();
	}

	@BeforeEach
	void seed() throws Exception {
		// SWARM is static and outlives each test, so it is emptied first. The seed 42 makes the
		// files the same bytes on every run.
		SWARM.clear();
		content = new File(dir, "seed/content");
		content.mkdirs();
		Random random = new Random(42);
		byte[] a = new byte[SIZE_A];
		byte[] b = new byte[SIZE_B];
		random.nextBytes(a);
		random.nextBytes(b);
		Files.write(new File(content, "a.bin").toPath(), a);
		Files.write(new File(content, "b.bin").toPath(), b);

		// As TorrentClientImpl.createTorrentForAnounse and its seeding start do: hash the files,
		// keep all pieces as progress, then share with that progress.
		ITorrent made = new TorrentFactory().create(content,
				Arrays.asList(new File(content, "a.bin"), new File(content, "b.bin")), new URI("test_url"), "test", null);
		encoded = made.getEncoded();
		BitSet all = new BitSet();
		// Marks pieces 0 to pieceCount - 1, here 0 to 7, as done.
		all.set(0, made.getPieceCount());

		seeder = new Node(1L);
		seeder.start(encoded, content.getParentFile(), null, all);
		// The leecher is created only after the seeder's announce is in SWARM, so its own announce
		// gets a peer list that includes the seeder.
		awaitAnnounced(made.getHexInfoHash(), 1);
		leecher = new Node(2L);
	}

	/**
	 * Polls every 20 ms for up to 10 s and returns silently on timeout; a later assertion is what
	 * fails.
	 */
	private static void awaitAnnounced(String infoHash, int peers) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline
				&& (SWARM.get(infoHash) == null || SWARM.get(infoHash).size() < peers)) {
			Thread.sleep(20);
		}
	}

	@AfterEach
	void stopNodes() throws Exception {
		DownloadPriorityConfigContainer configs = context.getBean(DownloadPriorityConfigContainer.class);
		// The configs sit in the parent context and would outlive the test. The list is copied so
		// that removing entries does not disturb the iteration.
		for (DownloadPriorityConfig config : new ArrayList<DownloadPriorityConfig>(configs.getAll())) {
			configs.remove(config.getKey());
		}
		if (leecher != null) {
			leecher.stop();
		}
		if (seeder != null) {
			seeder.stop();
		}
	}

	@Test
	void leecherDownloadsTheWholeTorrentFromTheSeeder() throws Exception {
		File target = new File(dir, "leech");
		// The leecher's files land under target/content, because the torrent's paths start with
		// the seed folder's name.
		leecher.start(encoded, target, null, null);
		seeder.unchokeInterestedPeers();

		assertTrue(leecher.done.await(30, TimeUnit.SECONDS));
		assertArrayEquals(Files.readAllBytes(new File(content, "a.bin").toPath()),
				Files.readAllBytes(new File(target, "content/a.bin").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(content, "b.bin").toPath()),
				Files.readAllBytes(new File(target, "content/b.bin").toPath()));
		assertTrue(leecher.torrent.isComplete());
		// Done, the leecher drops the seeder, which wants nothing from it, and forgets it.
		long deadline = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for the leecher to drop the seeder.
		while (!leecher.client.getConnected().isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertTrue(leecher.client.getConnected().isEmpty());
	}

	@Test
	void aFileSelectionDownloadsOnlyTheChosenFile() throws Exception {
		File target = new File(dir, "leech");
		Set<TorrentFile> selected = new HashSet<TorrentFile>();
		// Only the path is meaningful here; the test counts on the selection matching b.bin by it.
		selected.add(new TorrentFile(new File("content/b.bin"), -1));
		leecher.start(encoded, target, selected, null);
		seeder.unchokeInterestedPeers();

		assertTrue(leecher.done.await(30, TimeUnit.SECONDS));
		assertArrayEquals(Files.readAllBytes(new File(content, "b.bin").toPath()),
				Files.readAllBytes(new File(target, "content/b.bin").toPath()));
		assertFalse(new File(target, "content/a.bin").exists());
		// Pieces 0 and 1 hold only a.bin.
		assertFalse(leecher.completedPieces.contains(0));
		assertFalse(leecher.completedPieces.contains(1));
	}

	@Test
	void eachFileCountsOnlyItsOwnBytesOfTheValidPieces() throws Exception {
		// As TorrentClientImpl builds a torrent from its stored progress: all pieces, then all but
		// piece 4, which lies inside b.bin.
		BitSet progress = new BitSet();
		// Pieces 0 to 7, which is all of them; the torrent is only initialised and never shared.
		progress.set(0, 8);
		SharedTorrentImpl whole = new SharedTorrentImpl(encoded, content.getParentFile(), false, null);
		whole.setTorrentPiecedData(progress);
		whole.init();
		assertEquals(Long.valueOf(SIZE_A), whole.getCompletedFilesLenght().get("a.bin"));
		assertEquals(Long.valueOf(SIZE_B), whole.getCompletedFilesLenght().get("b.bin"));

		// Piece 4 covers bytes 2097152 to 2621439, which lie wholly inside b.bin (1300000 to
		// 4194303). b.bin therefore loses a whole piece, while a.bin keeps its full length.
		progress.clear(4);
		SharedTorrentImpl partly = new SharedTorrentImpl(encoded, content.getParentFile(), false, null);
		partly.setTorrentPiecedData(progress);
		partly.init();
		assertEquals(Long.valueOf(SIZE_A), partly.getCompletedFilesLenght().get("a.bin"));
		assertEquals(Long.valueOf(SIZE_B - 524288), partly.getCompletedFilesLenght().get("b.bin"));
	}

	@Test
	void aRangeTheStreamerAsksForIsFetchedFirst() throws Exception {
		File target = new File(dir, "leech");
		leecher.start(encoded, target, null, null);
		File streamed = new File(target, "content/b.bin");
		long deadline = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the leecher to create b.bin before the stream task is built on it.
		while (!streamed.exists() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setId(leecher.downloadId);
		downloadInfo.setParentFolder(target.getPath());
		ClientStreamTask task = context.getBean(ClientStreamTask.class);
		task.init(7L, downloadInfo, "content/b.bin");
		ClientTorrentStreamer streamer = (ClientTorrentStreamer) task.createStreamer();
		// The last MiB of b.bin, which ends the torrent on a piece boundary.
		int length = 1024 * 1024;
		// 2894304 - 1048576 = 1845728 within b.bin, which is byte 3145728 (6 * 524288) of the
		// torrent, so the range is exactly pieces 6 and 7.
		int offset = SIZE_B - length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Streaming runs on its own thread because stream blocks until the bytes are on disk.
		Thread streaming = new Thread(() -> {
			try {
				streamer.stream(out, offset, length);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		streaming.setDaemon(true);
		streaming.start();
		// No deadline of its own: it waits until the streamer has registered the priority config,
		// and the class's 60 s timeout bounds it.
		while (leecher.priorityConfigs.getByDownloadId(leecher.downloadId) == null) {
			Thread.sleep(10);
		}
		// The seeder is unchoked only once the priority exists, so the leecher's first requests go
		// to the streamed range.
		seeder.unchokeInterestedPeers();

		streaming.join(30000);
		assertFalse(streaming.isAlive());
		byte[] source = Files.readAllBytes(new File(content, "b.bin").toPath());
		assertArrayEquals(Arrays.copyOfRange(source, offset, offset + length), out.toByteArray());
		// That range is pieces 6 and 7 of the torrent.
		assertEquals(Arrays.asList(6, 7), new ArrayList<Integer>(leecher.completedPieces).subList(0, 2));
		streamer.closeStream();
	}
}
