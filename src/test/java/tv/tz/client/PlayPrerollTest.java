/*
 * Serves a VAST document and a PNG from a local HttpServer and starts the client context under a
 * temporary home. It then wires the ad and player parts by hand: MainView's private listeners,
 * PlayerController.init inside a transaction, an UpdatePrerollEvent listener that calls
 * preparePreroll, a preroll provider aimed at the VAST URL, online mode, and an embedded default
 * player. That player is a shell script that writes its first argument to played.txt. The test
 * clicks play, polls for that file and measures how long the ad held back the start. The file must
 * name the film and appear within a window set by the ad's duration.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.sun.net.httpserver.HttpServer;

import tv.tz.client.advertising.controller.AdsController;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.UpdatePrerollEvent;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.player.PlayerController;
import tv.tz.client.player.PlayerModel;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.util.AplicationContextHolder;

/**
 * Job 12 with job 21: a play click while online shows the preroll, an image creative as the
 * stand-in serves, and the player starts once it closes. In the program's order: the Linux platform
 * starts, the download-folder chooser sets the system look and feel, and only then does the ad open
 * the first JavaFX panel. Needs a display (xvfb-run).
 */
class PlayPrerollTest {
	/**
	 * Ad length in seconds. It is written into the VAST Duration after a single leading zero, so
	 * it must stay between 1 and 9. The timing bounds below are derived from it.
	 */
	private static final int DURATION = 4;

	@TempDir
	Path home;

	@Test
	void aPlayClickShowsThePrerollThenStartsThePlayer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		PlatformProvider.getCurrentPlatform();
		MainView.setPlatformLookAndFeel();

		// Port 0 asks the system for a free port, which is read back to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 320x180 image, matching the MediaFile width and height.
		ImageIO.write(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), "png", png);
		String vast = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear skipoffset=\"00:00:02\">"
				+ "<Duration>00:00:0" + DURATION + "</Duration><MediaFiles><MediaFile type=\"image/png\" width=\"320\" height=\"180\">"
				+ base + "/ad.png</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
		serve(server, "/vast.xml", vast.getBytes(StandardCharsets.UTF_8));
		serve(server, "/ad.png", png.toByteArray());
		server.start();

		// Three bytes are enough, because the player script only receives the path.
		Path film = Files.write(home.resolve("film.avi"), new byte[] { 1, 2, 3 });
		Path played = home.resolve("played.txt");
		// The script writes its first argument, the file it was asked to play, to played.txt. The
		// file's appearance marks the player start.
		Path player = Files.writeString(home.resolve("player.sh"), "#!/bin/sh\necho \"$1\" > " + played + "\n");
		// Without the execute bit the script could not be run as a player.
		player.toFile().setExecutable(true);

		String userHome = System.getProperty("user.home");
		MainStartTest.startContext(home);
		try {
			// MainView.init's own listeners (the ad player, the player select dialog), without the catalog panels
			Method registerListeners = MainView.class.getDeclaredMethod("registerListeners");
			registerListeners.setAccessible(true);
			registerListeners.invoke(AplicationContextHolder.getBean(MainView.class));
			PlayerController playerController = AplicationContextHolder.getBean(PlayerController.class);
			// Controller.run inits it inside its transaction
			new TransactionTemplate(AplicationContextHolder.getBean(DataSourceTransactionManager.class))
					.executeWithoutResult(status -> playerController.init());
			// the catalog server's part: its reply to the preroll request hands the provider to the controller
			AdsController adsController = AplicationContextHolder.getBean(AdsController.class);
			AplicationContextHolder.getBean(AbstractEventDispatcher.class)
					.addListener(UpdatePrerollEvent.class, event -> adsController.preparePreroll());
			ClientAdsProvider provider = new ClientAdsProvider();
			provider.setScript(base + "/vast.xml");
			AplicationContextHolder.getBean(AdsModel.class).setPrerollProvider(provider);
			AplicationContextHolder.getBean(Model.class).setCatalogOnline(true);
			// the player chosen before: no select dialog
			AplicationContextHolder.getBean(ClientPropertiesStorage.class).setProperty(ClientPropertyEnum.PLAYER_SELECT_DIALOG, false);
			PlayerModel playerModel = AplicationContextHolder.getBean(PlayerModel.class);
			playerModel.addPlayer(PlayerTypeEnum.EMBEDDED, player.toString());
			playerModel.setDefaultPlayer(PlayerTypeEnum.EMBEDDED);

			long start = System.currentTimeMillis();
			playerController.onPlay(film.toString());
			// Polls for up to 15 s, well past the ad's duration.
			while (!Files.exists(played) && System.currentTimeMillis() - start < 15000) {
				Thread.sleep(100);
			}
			long took = System.currentTimeMillis() - start;
			assertTrue(Files.exists(played), "the player never started");
			assertEquals(film.toString(), Files.readString(played).trim());
			// With DURATION 4 the window is 4000 to 6499 ms. A close at the twice-the-duration
			// backstop, near 8000 ms, fails.
			assertTrue(took >= DURATION * 1000 && took < DURATION * 1000 + 2500,
					"the ad closes at its duration, not at the twice-the-duration backstop: " + took + " ms");
		} finally {
			// stop(0) closes the server without waiting for open exchanges, before the context is
			// taken down.
			server.stop(0);
			MainStartTest.closeContext();
			System.setProperty("user.home", userHome);
		}
	}

	private static void serve(HttpServer server, String path, byte[] body) {
		server.createContext(path, exchange -> {
			// The length is given up front, so the body goes out with a fixed Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}
}
