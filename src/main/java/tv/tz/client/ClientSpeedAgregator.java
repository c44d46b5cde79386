/*
 * Measures download speed against a comma-separated list of test URLs read from platform
 * resources, one URL after another, while active torrents are paused. testSpeed uses the running
 * flag to block overlapping runs, stops active torrents, times each URL through start, and
 * restores the torrents in finally. Each result is packed with the URL's 1-based position into one
 * long and sent as a download-speed statistic when the catalog is online. stop sets a flag that
 * both the URL loop and the read loop check, which makes the run return null.
 */
package tv.tz.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.catalog.content.dto.ClientStatValueDto;
import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.event.LogsData;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.Model;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.torrent.TorrentClientImpl;
import tv.tz.util.ViewBites;

@Named
@Singleton
public class ClientSpeedAgregator {

	private static final Logger log = LoggerFactory.getLogger(ClientSpeedAgregator.class);

	/**
	 * Milliseconds. Used as the connect timeout, the read timeout and the per-URL measuring
	 * window, and as the divisor when a download is cut off by time.
	 */
	@Value("${client.test.speed.time.limit.millis}")
	private Integer timeLimitMillis;

	/**
	 * Rebuilt by init at the start of every run. A URL's position here, plus one, identifies it in
	 * the sent statistic.
	 */
	private List<String> testUrls = new ArrayList<String>();
	@Inject
	private TorrentClientImpl torrentClientImpl;
	@Inject
	private ClientPropertiesStorage propertiesStorage;
	@Inject
	private Model model;
	@Inject
	private Controller controller;

	/**
	 * Set and cleared under the object lock. The finally block of testSpeed resets both flags, so
	 * every run ends with them false.
	 */
	private boolean running;
	private boolean stoped;

	/**
	 * Trims each comma-separated entry. An empty entry stays as an empty string, which fails in
	 * start and gives a null result.
	 */
	private void init() {
		testUrls.clear();
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		String cacheUrls = resourceManager.getStringResource(ResourceEnum.CLIENT_TEST_SPEED_CACHE_URLS);
		for (String rawUrl : cacheUrls.split(",")) {
			testUrls.add(rawUrl.trim());
		}
	}

	/**
	 * Returns bytes per second keyed by URL, with null for a URL that failed. Returns null instead
	 * if another run is active, stop was requested, or an exception escaped.
	 */
	public Map<String, Long> testSpeed() {
		synchronized (this) {
			if (running) {
				log.debug("Test speed: already running");
				return null;
			}

			running = true;
		}

		log.debug("Test speed: started");
		Collection<DownloadInfo> stopActiveTorrents = null;
		try {
			init();
			// The torrents stopped here are handed back to startStoppedTorrents in finally,
			// whether the run succeeds, stops or fails.
			stopActiveTorrents = torrentClientImpl.stopActiveTorrents();
			Map<String, Long> resultsByUrl = new HashMap<String, Long>();
			for (String cacheUrl : testUrls) {
				if (stoped) {
					log.debug("Test speed: stoped");
					return null;
				}

				Long bytePerSeconds = start(cacheUrl);
				resultsByUrl.put(cacheUrl, bytePerSeconds);
				log.debug("Test speed: url {} - {}", cacheUrl, speedToString(bytePerSeconds));
			}
			// Recorded only when every URL was measured without a stop request.
			propertiesStorage.setProperty(ClientPropertyEnum.LAST_TEST_SPEED_TIME, System.currentTimeMillis());

			for (String url : resultsByUrl.keySet()) {
				ClientStatDto toSend = new ClientStatDto();
				Long value = resultsByUrl.get(url);

				// A failed URL is reported as speed 0.
				if (value == null) {
					value = 0L;
				}

				// For example, the second URL at 1000 bytes per second gives 2 | (1000 << 8) =
				// 256002.
				int urlIndex = getUrlIndex(url);
				long combineValues = combineValues(urlIndex, value);
				ClientStatValueDto statValue = new ClientStatValueDto();
				statValue.setReportDate(System.currentTimeMillis());
				statValue.setValue(combineValues);
				toSend.getStat().put(StatParam.DOWNLOAD_SPEED, statValue);

				// While the catalog is offline, the statistic built above is not sent.
				if (model.isCatalogOnline()) {
					controller.sendClientPeriodicStat(toSend);
				}

			}

			log.debug("Test speed: finished");
			return resultsByUrl;
		} catch (Exception e) {
			log.debug("exception in test speed", e);
		} finally {
			torrentClientImpl.startStoppedTorrents(stopActiveTorrents);
			synchronized (this) {
				running = false;
				stoped = false;
			}
		}

		return null;
	}

	public void stop() {
		synchronized (this) {
			this.stoped = true;
		}
	}

	/**
	 * Converts bytes per second to bits (1000 becomes 8000) before formatting. Returns an error
	 * word for null, which is what start yields on failure.
	 */
	public static String speedToString(Long dataSize) {
		if (dataSize == null) {
			return "Ошибка";
		}

		return new StringBuilder()
				.append(ViewBites.changeViewBits(dataSize * 8)).append("/c")
				.toString();
	}

	/**
	 * Each line ends with both an HTML break and a newline. A null map, as from an overlapping or
	 * stopped run, is only logged.
	 */
	public static void appendSpeedData(LogsData logsData, Map<String, Long> testSpeed) {
		if (testSpeed != null) {
			StringBuilder message = new StringBuilder();
			message.append("Тест скорости: ").append("<br>").append("\n");
			for (String url : testSpeed.keySet()) {
				String speed = speedToString(testSpeed.get(url));
				message.append("URL: ").append(url).append(" ");
				message.append("Скорость: ").append(speed).append("<br>").append(" \n");
			}
			logsData.appendMessage(message.toString());
		} else {
			log.debug("test speed result is null");
		}
	}

	public static void appendAverageSpeedData(LogsData logsData, long averageSpedd) {
		StringBuilder message = new StringBuilder();
		message.append("Скорость показанная пользователю: ").append(speedToString(averageSpedd)).append("<br>").append(" \n");
		logsData.appendMessage(message.toString());
	}
	
	/**
	 * The key fills the low 8 bits and the speed the bits above, so a key must stay below 256 to
	 * stay separate from the speed.
	 */
	private static long combineValues(long key, long value) {
		return key | (value << 8);
	}

	private int getUrlIndex(String url) {
		return testUrls.indexOf(url) + 1;// index >= 1
	}

	/**
	 * Reads the URL into memory until end of stream or the time limit and returns bytes per
	 * second. Returns null on a stop request or any exception.
	 */
	private Long start(String url) {
		long timeStart = System.currentTimeMillis();
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			URL website = new URL(url);
			URLConnection connection = website.openConnection();
			connection.setConnectTimeout(timeLimitMillis);
			connection.setReadTimeout(timeLimitMillis);
			// getContentLength returns -1 when the length is unknown, and then a 16 KB initial
			// buffer is used.
			int fileSize = connection.getContentLength();
			in = connection.getInputStream();

			if (fileSize != -1) {
				baos = new ByteArrayOutputStream(fileSize);
			} else {
				baos = new ByteArrayOutputStream(16384);
			}

			byte[] byteArray = new byte[1024];
			long sum = 0;
			int inputLine = -1;
			boolean isTimeout = false;
			// read runs before the timeout test, so the chunk read just as the limit passes is
			// dropped and not counted.
			while ((inputLine = in.read(byteArray)) != -1 && !(isTimeout = isTimeOut(timeStart))) {
				if (stoped) {
					return null;
				}
				sum += inputLine;
				baos.write(byteArray, 0, inputLine);
			}

			in.close();
			in = null;
			baos.close();
			baos = null;
			byteArray = null;

			// Integer division happens before scaling: 5000 bytes over a 2000 ms limit gives 5000
			// / 2000 * 1000 = 2000.
			if (isTimeout) {
				return sum / timeLimitMillis * 1000;
			} else {
				// An elapsed time of 0 ms throws ArithmeticException, which the catch turns into
				// null.
				return sum / (System.currentTimeMillis() - timeStart) * 1000;
			}
		} catch (Exception e) {
			log.debug("Exception test speed", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				log.error("didn't close stream");
			}
		}
		return null;
	}

	/**
	 * Strictly greater than, so a read at exactly the limit still counts as in time.
	 */
	private boolean isTimeOut(long timeStart) {
		if (System.currentTimeMillis() - timeStart > timeLimitMillis) {
			return true;
		}
		return false;
	}
}
