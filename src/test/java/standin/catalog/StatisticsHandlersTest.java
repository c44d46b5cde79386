package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.catalog.StandinClient.SYSTEM;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.catalog.content.dto.ClientStatValueDto;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoTorrentStatistic;
import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.Controller;
import tv.tz.client.event.EventDispatcher;

/** Statistics and support: the client's command factory and handlers against the stand-in. */
class StatisticsHandlersTest {
	private StandinClient.Standin standin;
	private final List<StandinClient> clients = new ArrayList<StandinClient>();

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
	}

	@AfterEach
	void stop() {
		clients.forEach(StandinClient::close);
		standin.close();
	}

	private StandinClient client() throws InterruptedException {
		StandinClient client = standin.client();
		clients.add(client);
		return client;
	}

	/**
	 * One traffic record for a download id; the server echoes the timeTo of the last record back,
	 * as the 2000 below shows.
	 */
	private static DtoTorrentStatistic traffic(long downloadId, long downloaded, long uploaded, long timeTo) {
		DtoTorrentStatistic statistic = new DtoTorrentStatistic();
		statistic.setDownloadInfoId(downloadId);
		statistic.setDownloaded(downloaded);
		statistic.setUploaded(uploaded);
		statistic.setTimeTo(timeTo);
		return statistic;
	}

	@Test
	void userStatisticsComeFromTheTrafficReceived() throws Exception {
		Controller controller = new Controller();
		// Controller is built without the DI container, so its event dispatcher is set by
		// reflection before any handler runs.
		inject(controller, "eventDispatcher", new EventDispatcher());
		StandinClient client = client();
		DtoLogin demo = client.login("demo", "demo");
		DtoAnthologyRawData share = new DtoAnthologyRawData(demo.getUserId());
		share.setAnthologyId(standin.server.catalog.data.itemsOfType("Anthology").iterator().next().getId());
		share.setTorrentInfoHash("0123456789abcdef0123456789abcdef01234567");
		// Demo's share has download id 7, so traffic on id 7 counts as upload of his own content.
		share.setDownloadId(7L);
		share.setFields(new ArrayList<DtoInfoFiled>());
		client.send(SYSTEM.createAddNewShareBasedByAnthology(share));
		client.await("system", "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY");

		// Two records: id 7 with 0 down and 100 up at 1000, id 8 with 50 down and 20 up at 2000.
		client.send(SYSTEM.createUpdateTorrentTrafficStat(Arrays.asList(traffic(7, 0, 100, 1000), traffic(8, 50, 20, 2000))));
		assertEquals(2000L, client.await("system", "UPDATE_TORRENT_TRAFFIC_STAT").getCommandValue());
		client.send(SYSTEM.createGetUserStatistics());
		tv.tz.catalog.server.message.Message reply = client.await("system", "GET_USER_STATISTICS");
		// Runs the client's handler on the reply before its value is read, as the client would on
		// receipt.
		controller.new GetUserStatistics().processCommand(context(reply));
		DtoUserStatistics statistics = (DtoUserStatistics) reply.getCommandValue();
		// Totals are traced from the records: downloaded 0 + 50 = 50, uploaded 100 + 20 = 120,
		// own-content upload only the 100 on id 7, and one share created.
		assertEquals(50L, statistics.getDownloaded());
		assertEquals(120L, statistics.getUploaded());
		assertEquals(100L, statistics.getUploadedOwnContent());
		assertEquals(1L, statistics.getCreatedContent());
	}

	@Test
	void clientStatisticsAreKeptWithoutReplyAndLogsAreAskedFor() throws Exception {
		StandinClient client = client();
		ClientStatDto stat = new ClientStatDto();
		ClientStatValueDto value = new ClientStatValueDto();
		value.setValue(12345L);
		stat.getStat().put(StatParam.DOWNLOAD_SPEED, value);
		client.send(SYSTEM.createSendClientStatistics(stat));
		// The server keeps the statistics without a reply of that name; the check waits 300 ms.
		assertTrue(client.nothing("system", "SEND_CLIENT_STATISTICS", 300));
		assertEquals(12345L, standin.server.statistics.clientStats.get(client.clientId).get(StatParam.DOWNLOAD_SPEED).get(0).getValue());

		// The HTTP admin call names this client by its registered id; a 200 answer comes with
		// SILENT_REQUEST_LOGS pushed over TCP.
		HttpURLConnection ask = (HttpURLConnection) new URL(standin.server.httpBase() + "admin/request-logs?silent=true&client="
				+ client.clientId).openConnection();
		assertEquals(200, ask.getResponseCode());
		client.await("system", "SILENT_REQUEST_LOGS");
	}
}
