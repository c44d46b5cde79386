package tv.tz.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.catalog.CatalogServer;

/**
 * Job 2: what the periodic update check makes of the update URL, which gates the catalog
 * connection (Controller.checkForUpdate / updaterTaskMethod): the stand-in offers the installed
 * version (no update, PING_OK); an answer other than 200 is TECHNICAL_WORKS; no answer is
 * NETWORK_PROBLEMS.
 */
class UpdateCheckTest {

	@Test
	void theUpdateUrlGatesTheCatalogConnection() throws Exception {
		// The HTTP port is kept so it can be tried again after stop(), when nothing listens on it.
		int httpPort = freePort();
		CatalogServer server = new CatalogServer(new File("stubs/standin/catalog/data"));
		server.start(freePort(), httpPort);
		try {
			String base = "http://127.0.0.1:" + httpPort + "/";
			Properties offered = UpdateDownloader.downloadUpdateProperties(base + "update.properties");
			Properties installed = new Properties();
			try (InputStream in = getClass().getResourceAsStream("/version.properties")) {
				installed.load(in);
			}
			// the same major, minor and build: no update, the check reports PING_OK
			assertEquals(new Version(installed.getProperty("client.version")).toString(),
					new Version(offered.getProperty(ResourceReader.SERVER_CLIENT_VERSION)).toString());

			CheckForUpdateException works = assertThrows(CheckForUpdateException.class,
					() -> UpdateDownloader.downloadUpdateProperties(base + "static/no-such.properties"));
			assertEquals(UpdaterResponseType.TECHNICAL_WORKS, works.getResponseType());
		} finally {
			server.stop();
		}
		// Reuses the stopped server's port, so the connection is refused instead of answered.
		CheckForUpdateException down = assertThrows(CheckForUpdateException.class,
				() -> UpdateDownloader.downloadUpdateProperties("http://127.0.0.1:" + httpPort + "/update.properties"));
		assertEquals(UpdaterResponseType.NETWORK_PROBLEMS, down.getResponseType());
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
