/*
 * Measures download speed against a file served by a local catalog server and checks that the
 * result reaches the catalog as one client statistic. The test starts the server on a free
 * loopback port and rewrites the configured speed-test address to that port. It then builds a
 * ClientSpeedAgregator by hand, filling its private fields through reflection, with a no-op
 * properties storage and a Controller stub that records what is sent. Calling testSpeed drives the
 * whole path. The @AfterEach method puts the original address back into the shared ResourceManager
 * and stops the server.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.catalog.CatalogServer;
import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.torrent.TorrentClientImpl;

/**
 * Job 24, speed test: the address of app.properties (moved to the stand-in's port) names a file
 * the stand-in serves; the measured speed goes to the catalog as a DOWNLOAD_SPEED client statistic,
 * the URL's index (1) in its low 8 bits.
 */
class SpeedTestTest {

	private final ResourceManager resources = PlatformProvider.getCurrentPlatform().getResourceManager();
	/**
	 * Read when the test instance is built, before the test rewrites the property, so stop() can
	 * restore the original value.
	 */
	private final String configured = resources.getStringResource(ResourceEnum.CLIENT_TEST_SPEED_CACHE_URLS);
	private CatalogServer server;

	@AfterEach
	void stop() {
		// The ResourceManager belongs to the current platform and outlives this test, so the
		// rewritten address has to be replaced by the original.
		Properties restore = new Properties();
		restore.setProperty(ResourceEnum.CLIENT_TEST_SPEED_CACHE_URLS.getPropertyName(), configured);
		resources.update(restore);
		// The server is null when the test failed before creating it.
		if (server != null) {
			server.stop();
		}
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port; closing the socket at once leaves that
		// port free for the server to bind.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Looks only at fields declared on ClientSpeedAgregator itself, so an inherited field name
		// would throw NoSuchFieldException.
		Field field = ClientSpeedAgregator.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	void speedOfTheConfiguredFileIsReportedToTheCatalog() throws Exception {
		int httpPort = freePort();
		server = new CatalogServer(new File("stubs/standin/catalog/data"));
		// Two separate free ports are taken, and the second one serves HTTP.
		server.start(freePort(), httpPort);
		// Only the host and port text is swapped, so the path and any other configured addresses
		// stay as they are.
		String url = configured.replace("127.0.0.1:47180", "127.0.0.1:" + httpPort);
		Properties properties = new Properties();
		properties.setProperty(ResourceEnum.CLIENT_TEST_SPEED_CACHE_URLS.getPropertyName(), url);
		resources.update(properties);

		List<ClientStatDto> sent = new ArrayList<ClientStatDto>();
		Model model = new Model();
		model.setCatalogOnline(true);
		ClientSpeedAgregator agregator = new ClientSpeedAgregator();
		set(agregator, "timeLimitMillis", 5000);
		set(agregator, "torrentClientImpl", new TorrentClientImpl());
		set(agregator, "model", model);
		set(agregator, "propertiesStorage", new ClientPropertiesStorage() {
			@Override
			public void setProperty(ClientPropertyEnum clientProperty, Number value) {
			}
		});
		set(agregator, "controller", new Controller() {
			@Override
			public void sendClientPeriodicStat(ClientStatDto dto) {
				sent.add(dto);
			}
		});

		Map<String, Long> speeds = agregator.testSpeed();

		assertNotNull(speeds);
		// The result map is keyed by the URL exactly as it was configured, so the rewritten string
		// is the one to look up.
		Long speed = speeds.get(url);
		assertTrue(speed != null && speed > 0, "measured: " + speeds);
		assertEquals(1, sent.size());
		long packed = sent.get(0).getStat().get(StatParam.DOWNLOAD_SPEED).getValue();
		// The low 8 bits carry the URL's index and the rest carry the speed. Example: a speed of
		// 1000 sent for index 1 is packed as 256001; 256001 & 0xFF gives 1 and 256001 >> 8 gives
		// 1000.
		assertEquals(1, packed & 0xFF);
		assertEquals(speed.longValue(), packed >> 8);
	}
}
