/*
 * Runs Announce against a tracker served inside the test, once over HTTP with the JDK HttpServer
 * and once over UDP from a DatagramSocket thread. Each test checks both directions: the request
 * must carry the torrent's infohash, the started event and port 6883, and the tracker's compact
 * peer list must come back through the listener as two Peers. Torrents are made with
 * TorrentFactory from a zero-filled temp file and wrapped in a container for Announce. Because
 * announces run on the executor's thread, the listener records results in shared collections that
 * the test polls with timeouts, and stopping the announce must send one last request with the
 * stopped event.
 */
package tv.tz.torrent.client.announce;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.torrent.SharedTorrentConterner;
import tv.tz.torrent.TorrentSubroutineScheduledThreadPoolExecutor;
import tv.tz.torrent.bcodec.BEValue;
import tv.tz.torrent.bcodec.BEncoder;
import tv.tz.torrent.client.ITorrentInfo;
import tv.tz.torrent.client.SharedTorrentImpl;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.torrent.common.protocol.SharedTorrent;

/**
 * Announce against HTTP and UDP trackers the test runs on 127.0.0.1.
 */
@Timeout(30)
public class AnnounceTest {

	/** The peers the test's trackers hold: 127.0.0.1:6881 and 127.0.0.1:6882. */
	private static final byte[] COMPACT_PEERS = { 127, 0, 0, 1, 0x1A, (byte) 0xE1, 127, 0, 0, 1, 0x1A, (byte) 0xE2 };

	@TempDir
	File dir;

	/**
	 * A single worker thread runs the announces; shutdownNow after each test ends anything still
	 * scheduled.
	 */
	private final TorrentSubroutineScheduledThreadPoolExecutor executor = new TorrentSubroutineScheduledThreadPoolExecutor(1);
	/**
	 * The announce thread fills this queue and the test thread polls it, so the test can wait for
	 * the first peer list instead of racing it.
	 */
	private final BlockingQueue<List<Peer>> discovered = new ArrayBlockingQueue<List<Peer>>(10);
	/**
	 * Synchronized because the listener appends from the executor's thread while the test thread
	 * reads.
	 */
	private final List<int[]> responses = java.util.Collections.synchronizedList(new ArrayList<int[]>());
	private Announce announce;

	@AfterEach
	void stop() {
		executor.shutdownNow();
	}

	/** A torrent announcing to the given tracker, with its state as the engine's container gives it. */
	private SharedTorrentConterner torrentFor(URI tracker) throws Exception {
		File file = new File(dir, "movie.avi");
		// 100000 zero bytes give the factory real content to hash into pieces.
		Files.write(file.toPath(), new byte[100000]);
		byte[] encoded = new TorrentFactory().create(file, null, tracker, "test", null).getEncoded();
		SharedTorrentImpl torrent = new SharedTorrentImpl(encoded, dir, true, null);
		return new SharedTorrentConterner() {
			public SharedTorrent getTorrent() {
				return torrent;
			}

			public String getHexInfoHash() {
				return torrent.getHexInfoHash();
			}

			public byte[] getInfoHash() {
				return torrent.getInfoHash();
			}

			public ITorrentInfo getTorrentInfo() {
				return torrent;
			}
		};
	}

	private void announce(SharedTorrentConterner torrent) throws Exception {
		// The peer id is 20 bytes, and port 6883 is the value both trackers later expect in each
		// request.
		Peer self = new Peer(InetAddress.getLoopbackAddress(), 6883, ByteBuffer.wrap("-HZ0308-0123456789ab".getBytes("ISO-8859-1")));
		announce = new Announce(torrent, self, executor);
		announce.register(new AnnounceResponseListener() {
			public void handleAnnounceResponse(int complete, int incomplete, int interval) {
				responses.add(new int[] { complete, incomplete, interval });
			}

			public void handleAnnounceError(Set<String> reasons) {
			}

			public void handleDiscoveredPeers(List<Peer> peers) {
				discovered.add(peers);
			}
		});
		announce.setInterval(30);
		announce.start();
	}

	private static void assertTrackersPeers(List<Peer> peers) {
		assertNotNull(peers);
		assertEquals(2, peers.size());
		assertEquals("127.0.0.1:6881", peers.get(0).getHostIdentifier());
		assertEquals("127.0.0.1:6882", peers.get(1).getHostIdentifier());
	}

	@Test
	void anHttpAnnounceSendsTheInfohashAndGetsTheTrackersPeers() throws Exception {
		BlockingQueue<Map<String, byte[]>> requests = new ArrayBlockingQueue<Map<String, byte[]>>(10);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/announce", exchange -> {
			Map<String, byte[]> query = new HashMap<String, byte[]>();
			// The raw query keeps its percent escapes, so splitting on & and = cannot be thrown
			// off by a binary info_hash that contains those bytes; each value is then unescaped as
			// ISO-8859-1 to recover its exact bytes.
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv[1], "ISO-8859-1").getBytes("ISO-8859-1"));
			}
			requests.add(query);
			Map<String, BEValue> answer = new HashMap<String, BEValue>();
			answer.put("interval", new BEValue(1800));
			answer.put("complete", new BEValue(1));
			answer.put("incomplete", new BEValue(1));
			answer.put("peers", new BEValue(COMPACT_PEERS));
			byte[] body = BEncoder.bencode(answer).array();
			// The declared length is the body's exact size, so the client knows where the response
			// ends.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			SharedTorrentConterner torrent = torrentFor(
					new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/announce"));
			announce(torrent);

			Map<String, byte[]> request = requests.poll(10, TimeUnit.SECONDS);
			assertArrayEquals(torrent.getInfoHash(), request.get("info_hash"));
			assertEquals("started", new String(request.get("event"), "ISO-8859-1"));
			assertEquals("6883", new String(request.get("port"), "ISO-8859-1"));
			assertTrackersPeers(discovered.poll(10, TimeUnit.SECONDS));
			// The listener reports complete, incomplete and interval as the tracker sent them: 1,
			// 1 and 1800.
			assertArrayEquals(new int[] { 1, 1, 1800 }, responses.get(0));

			announce.stop(false);
			// stop(false) must still send a final announce carrying event=stopped.
			assertEquals("stopped", new String(requests.poll(10, TimeUnit.SECONDS).get("event"), "ISO-8859-1"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void aUdpAnnounceSendsTheInfohashAndGetsTheTrackersPeers() throws Exception {
		BlockingQueue<byte[]> announced = new ArrayBlockingQueue<byte[]>(10);
		DatagramSocket tracker = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		Thread serving = new Thread(() -> {
			// The connection id handed out on connect; an announce must echo it as its first long,
			// or the datagram gets no reply.
			long connectionId = 0x1234567890L;
			byte[] buffer = new byte[2048];
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					tracker.receive(packet);
					ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
					ByteBuffer out;
					long first = in.getLong();
					int action = in.getInt();
					int transactionId = in.getInt();
					// A connect request is action 0 with the fixed protocol constant where a
					// connection id would go; the reply of action, transaction id and new
					// connection id takes 16 bytes.
					if (action == 0 && first == 0x41727101980L) {
						out = ByteBuffer.allocate(16).putInt(0).putInt(transactionId).putLong(connectionId);
					} else if (action == 1 && first == connectionId) {
						announced.add(Arrays.copyOfRange(packet.getData(), 0, packet.getLength()));
						// The announce reply holds action, transaction id, interval 1800 and the
						// two counts, 20 bytes, followed by the 12 bytes of compact peers.
						out = ByteBuffer.allocate(20 + COMPACT_PEERS.length).putInt(1).putInt(transactionId)
								.putInt(1800).putInt(1).putInt(1).put(COMPACT_PEERS);
					} else {
						// Any other datagram is dropped without a reply.
						continue;
					}
					// The packet length is out.position(), so exactly the bytes that were put get
					// sent.
					tracker.send(new DatagramPacket(out.array(), out.position(), packet.getSocketAddress()));
				}
			} catch (Exception closed) {
				// the socket was closed at the end of the test
			}
		});
		serving.start();
		try {
			SharedTorrentConterner torrent = torrentFor(new URI("udp://127.0.0.1:" + tracker.getLocalPort()));
			announce(torrent);

			byte[] request = announced.poll(10, TimeUnit.SECONDS);
			assertNotNull(request);
			// The request starts with a 16-byte header of connection id (8), action (4) and
			// transaction id (4), so the infohash fills bytes 16 to 35.
			assertArrayEquals(torrent.getInfoHash(), Arrays.copyOfRange(request, 16, 36));
			// event 2 is started, and the port is the last field
			assertEquals(2, ByteBuffer.wrap(request, 80, 4).getInt());
			assertEquals(6883, ByteBuffer.wrap(request, 96, 2).getShort() & 0xFFFF);
			assertTrackersPeers(discovered.poll(10, TimeUnit.SECONDS));

			announce.stop(false);
			// regular announces (event 0) may come in between; the next event is "stopped"
			int event;
			do {
				// A poll that times out returns null, which ByteBuffer.wrap rejects with an
				// exception, so the test fails instead of looping forever.
				event = ByteBuffer.wrap(announced.poll(10, TimeUnit.SECONDS), 80, 4).getInt();
			} while (event == 0);
			assertEquals(3, event);
		} finally {
			// Closing the socket makes receive throw, which ends the serving loop so that join can
			// return.
			tracker.close();
			serving.join(5000);
		}
	}
}
