/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): statistics and
 * support. SEND_CLIENT_STATISTICS values are kept per client (the client has no handler for a
 * reply, so none is sent); UPDATE_TORRENT_TRAFFIC_STAT adds up the traffic per user (per client
 * while anonymous), the upload of the shares the client added itself apart, and answers with the
 * newest time it covers; GET_USER_STATISTICS answers from those sums and the catalog (shares the
 * user added, the mean rating of his anthologies).
 *
 * HTTP (on the stand-in's HTTP port):
 *   GET /speedtest/<bytes>   that many bytes, for the client's speed test (client.test.speed.cache.urls)
 *   GET|POST /admin/request-logs?client=<id>[&silent=true]   pushes REQUEST_LOGS (the client asks its
 *       user) or SILENT_REQUEST_LOGS (it uploads at once) to that client, or to all without client=
 */
package standin.catalog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.catalog.content.dto.ClientStatValueDto;
import tv.tz.catalog.content.dto.DtoTorrentStatistic;
import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.catalog.statistics.StatParam;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.client.DtoExternalData;

class StatisticsHandlers {
	static final String SYSTEM = "system";

	private final CatalogServer server;
	/** client id → parameter → the values it reported, oldest first */
	final Map<Long, Map<StatParam, List<ClientStatValueDto>>> clientStats = new HashMap<Long, Map<StatParam, List<ClientStatValueDto>>>();
	/** "u" + user id or "c" + client id → {downloaded, uploaded, uploaded of own shares} */
	private final Map<String, long[]> traffic = new HashMap<String, long[]>();
	/** client id + ":" + download id of the shares the clients added themselves */
	private final Set<String> ownDownloads = new HashSet<String>();

	StatisticsHandlers(CatalogServer server) {
		this.server = server;
	}

	void register() {
		server.register(SYSTEM, "SEND_CLIENT_STATISTICS", (connection, value) -> {
			ClientStatDto request = (ClientStatDto) value;
			synchronized (this) {
				Map<StatParam, List<ClientStatValueDto>> stats = clientStats.computeIfAbsent(connection.clientId,
						id -> new HashMap<StatParam, List<ClientStatValueDto>>());
				for (Map.Entry<StatParam, ClientStatValueDto> entry : request.getStat().entrySet()) {
					stats.computeIfAbsent(entry.getKey(), key -> new ArrayList<ClientStatValueDto>()).add(entry.getValue());
				}
			}
			return Reply.NONE;
		});
		server.register(SYSTEM, "UPDATE_TORRENT_TRAFFIC_STAT", (connection, value) -> {
			@SuppressWarnings("unchecked")
			List<DtoTorrentStatistic> request = (List<DtoTorrentStatistic>) value;
			long newest = 0;
			synchronized (this) {
				long[] sums = traffic.computeIfAbsent(owner(connection), key -> new long[3]);
				for (DtoTorrentStatistic statistic : request) {
					sums[0] += statistic.getDownloaded();
					sums[1] += statistic.getUploaded();
					if (ownDownloads.contains(connection.clientId + ":" + statistic.getDownloadInfoId())) {
						sums[2] += statistic.getUploaded();
					}
					newest = Math.max(newest, statistic.getTimeTo());
				}
			}
			return newest;
		});
		server.register(SYSTEM, "GET_USER_STATISTICS", (connection, value) -> {
			DtoUserStatistics answer = new DtoUserStatistics();
			synchronized (this) {
				long[] sums = traffic.getOrDefault(owner(connection), new long[3]);
				answer.setDownloaded(sums[0]);
				answer.setUploaded(sums[1]);
				answer.setUploadedOwnContent(sums[2]);
			}
			long created = 0;
			float ratingSum = 0;
			int rated = 0;
			if (connection.user != null) {
				Long userId = connection.user.getUserId();
				CatalogData data = server.catalog.data;
				synchronized (data) {
					for (DtoItemWithRelations share : data.itemsOfType("Share")) {
						if (userId.equals(share.getCreatedUserId())) {
							created++;
						}
					}
					for (DtoItemWithRelations anthology : data.itemsOfType("Anthology")) {
						Float rating = userId.equals(anthology.getCreatedUserId()) ? server.community.rating(anthology.getId()) : null;
						if (rating != null) {
							ratingSum += rating;
							rated++;
						}
					}
				}
			}
			answer.setCreatedContent(created);
			answer.setRating(rated == 0 ? 0 : ratingSum / rated);
			return answer;
		});
		for (String command : new String[] { "ADD_NEW_SHARE", "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY" }) {
			Handler addShare = server.handlers.get(SYSTEM + ":" + command);
			server.register(SYSTEM, command, (connection, value) -> {
				Object answer = addShare.handle(connection, value);
				if (answer instanceof DtoExternalData && ((DtoExternalData) answer).getDownloaInfodId() != null) {
					synchronized (this) {
						ownDownloads.add(connection.clientId + ":" + ((DtoExternalData) answer).getDownloaInfodId());
					}
				}
				return answer;
			});
		}
	}

	void http(HttpServer http) {
		http.createContext("/speedtest/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/speedtest/".length());
			long size;
			try {
				size = Long.parseLong(name.replaceAll("\\D.*$", ""));
			} catch (NumberFormatException e) {
				MessageHandlers.respond(exchange, 404, "Ask for /speedtest/<bytes>");
				return;
			}
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
			byte[] chunk = new byte[16384];
			new Random(size).nextBytes(chunk);
			try (OutputStream out = exchange.getResponseBody()) {
				for (long left = size; left > 0; left -= chunk.length) {
					out.write(chunk, 0, (int) Math.min(chunk.length, left));
				}
			} catch (IOException e) {
				// the client stops reading at its time limit
			}
		});
		http.createContext("/admin/request-logs", exchange -> {
			Map<String, String> query = MessageHandlers.query(exchange.getRequestURI());
			String command = Boolean.parseBoolean(query.get("silent")) ? "SILENT_REQUEST_LOGS" : "REQUEST_LOGS";
			int asked = 0;
			for (ClientConnection connection : server.connections) {
				if (connection.clientId != null
						&& (!query.containsKey("client") || connection.clientId.toString().equals(query.get("client")))) {
					connection.push(SYSTEM, command, null);
					asked++;
				}
			}
			MessageHandlers.respond(exchange, asked == 0 ? 404 : 200, command + " sent to " + asked + " client(s)");
		});
	}

	private static String owner(ClientConnection connection) {
		return connection.user != null ? "u" + connection.user.getUserId() : "c" + connection.clientId;
	}
}
