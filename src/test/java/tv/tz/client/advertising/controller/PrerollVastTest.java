/*
 * Drives AdsController's preroll against a JDK HttpServer on an ephemeral loopback port. The
 * server serves a fixed VAST document at one path and a bare 404 at another. Each test builds a
 * small Spring context holding the event dispatcher, AdsModel and AdsController, with the one
 * property the context needs supplied in the environment. The preroll helper registers listeners
 * for the player and statistic events, sets the provider script to a URL and installs a latch as
 * the advertising callback, then calls preparePreroll. The results are read from the event queue
 * and the latch: a parsed ad on success, or a statistic event and a completed callback on failure.
 */
package tv.tz.client.advertising.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.MapPropertySource;

import com.sun.net.httpserver.HttpServer;

import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.advertising.VastHttpClient;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.OpenAdvertisingPlayerEvent;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.ClientAdsProvider;

/**
 * Preroll: AdsController downloads the VAST document of the preroll provider from a loopback
 * server and hands the parsed ad to the player, or reports why it could not.
 */
class PrerollVastTest {

	/**
	 * The fields are written in forms the parser has to normalise, as the assertions show: the
	 * impression URL has no scheme, the media URL has spaces around it inside CDATA, and the skip
	 * offset and duration are clock times, which the test expects back as 5 and 30 seconds.
	 */
	private static final String VAST = "<VAST version=\"3.0\"><Ad><InLine>"
			+ "<Impression><![CDATA[//track.example/imp]]></Impression><Creatives><Creative>"
			+ "<Linear skipoffset=\"00:00:05\"><Duration>00:00:30.000</Duration><MediaFiles>"
			+ "<MediaFile type=\"video/mp4\" width=\"320\" height=\"240\"><![CDATA[ http://cdn.example/ad.mp4 ]]></MediaFile>"
			+ "</MediaFiles><VideoClicks><ClickThrough>http://shop.example/</ClickThrough></VideoClicks>"
			+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";

	private HttpServer server;
	private String base;
	private AnnotationConfigApplicationContext context;

	@BeforeEach
	void start() throws Exception {
		// Port 0 takes any free port; a backlog of 0 leaves the queue length to the system
		// default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/vast.xml", exchange -> {
			byte[] body = VAST.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
			// The length is sent in advance, so exactly body.length bytes must then be written.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/missing.xml", exchange -> {
			// A length of -1 means no body is sent at all.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		// The URL is built from the port actually bound, since the server was given port 0.
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		context = new AnnotationConfigApplicationContext();
		// addFirst gives this source priority over the others, and the placeholder configurer
		// registered below resolves ${...} values in the beans from this environment.
		context.getEnvironment().getPropertySources()
				.addFirst(new MapPropertySource("test", java.util.Map.of("advertising.update.time.sec", "60")));
		context.registerBean(PropertySourcesPlaceholderConfigurer.class);
		context.register(AbstractEventDispatcher.class, AdsModel.class, AdsController.class);
		context.refresh();
	}

	@AfterEach
	void stop() {
		// Closing the context first stops the controller before the server it may still be calling
		// goes away.
		context.close();
		server.stop(0);
	}

	private CountDownLatch preroll(String url, BlockingQueue<Object> events) {
		AbstractEventDispatcher dispatcher = context.getBean(AbstractEventDispatcher.class);
		// Both event types go into one queue, so each test reads them in the order they arrive.
		dispatcher.addListener(OpenAdvertisingPlayerEvent.class, events::add);
		dispatcher.addListener(AdsClickEvent.class, events::add);
		ClientAdsProvider provider = new ClientAdsProvider();
		provider.setScript(url);
		context.getBean(AdsModel.class).setPrerollProvider(provider);
		CountDownLatch completed = new CountDownLatch(1);
		// The latch reaches zero only when someone calls the advertising callback, which tells the
		// tests whether the controller finished the preroll itself.
		context.getBean(AdsModel.class).setAdvertisingCallback(completed::countDown);
		context.getBean(AdsController.class).preparePreroll();
		return completed;
	}

	@Test
	void prerollAdReachesThePlayer() throws Exception {
		// The test is skipped, not failed, when the JVM runs without a display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "VastInfo reads the screen size: needs a display (xvfb-run)");
		BlockingQueue<Object> events = new LinkedBlockingQueue<>();
		CountDownLatch completed = preroll(base + "/vast.xml", events);

		// poll returns null after 5 seconds without an event, which would make the next line throw
		// NullPointerException.
		OpenAdvertisingPlayerEvent open = (OpenAdvertisingPlayerEvent) events.poll(5, TimeUnit.SECONDS);
		VastInfo ad = open.getVastInfo();
		assertEquals("http://cdn.example/ad.mp4", ad.getValue(VastInfo.MP4_URL));
		assertEquals(Long.valueOf(30), ad.getLongValue(VastInfo.DURATION));
		assertEquals(Long.valueOf(5), ad.getLongValue(VastInfo.SKIP_OFFSET));
		assertEquals("http://track.example/imp", ad.getValue(VastInfo.IMPRESSION));
		assertEquals("http://shop.example/", ad.getValue(VastInfo.CLICK_URL));
		// A count still at 1 proves that the controller did not call the callback on the success
		// path.
		assertEquals(1, completed.getCount(), "the player completes the callback, not the controller");
	}

	@Test
	void unreachableVastIsReportedAndPlayingGoesOn() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<>();
		CountDownLatch completed = preroll(base + "/missing.xml", events);

		// On a 404 the controller calls the callback itself, so playing continues without an ad.
		assertTrue(completed.await(5, TimeUnit.SECONDS));
		AdsClickEvent stat = (AdsClickEvent) events.poll(5, TimeUnit.SECONDS);
		assertEquals(AdsStatParam.ERR_XML_DNLD_UNABLE, stat.getStatParam());

		// Nothing listens on loopback port 1, so the connection is refused, and that failure is
		// reported with the same statistic parameter as the 404.
		VastException refused = assertThrows(VastException.class, () -> VastHttpClient.download("http://127.0.0.1:1/vast.xml"));
		assertEquals(AdsStatParam.ERR_XML_DNLD_UNABLE, refused.getStatParam());
	}
}
