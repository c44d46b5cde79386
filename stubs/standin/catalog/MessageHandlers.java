/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): letters and the news
 * page. GET_SERVER_MESSAGE answers with the letters for all clients (FOR_ALL_CLIENTS) or, to a
 * logged-in user, for all users (FOR_ALL_USERS), newer than the id the client last has. Letters to
 * one user are pushed to him (GET_USER_MESSAGE) when he is online, else kept until he logs in.
 * News: GET_NEWS and GET_INFO_LIST from the data folder's news.txt; GET_CONTENT_LIST and
 * GET_RECOMMENDED_CONTENT from the catalog (CatalogHandlers.search).
 *
 * letters.txt ("#" starts a comment; times as in votings.txt: ISO or +/-N d|h|m from the start):
 *   <FOR_ALL_CLIENTS | FOR_ALL_USERS | user:login> | <time> | <title> | <text>
 * news.txt: <news | info> | <id> | <date> | <title> | <teaser> | <rest of the text, or a link>
 *
 * HTTP (the support side, on the stand-in's HTTP port):
 *   POST /admin/letter?type=FOR_ALL_CLIENTS|FOR_ALL_USERS&title=... (body: the text) adds a letter for all;
 *   POST /admin/letter?to=<login>&title=... (body: the text) writes to one user.
 */
package standin.catalog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoMessageRequest;
import tv.tz.catalog.content.dto.DtoNews;
import tv.tz.catalog.model.user.messages.DtoMessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.catalog.server.message.NewsCommandFactory;

class MessageHandlers {
	static final String SYSTEM = "system";
	static final String NEWS = "news";

	private final CatalogServer server;
	private final List<DtoMessageModel> letters = new ArrayList<DtoMessageModel>();
	/** login → letters not yet delivered */
	private final Map<String, List<DtoMessageModel>> userLetters = new HashMap<String, List<DtoMessageModel>>();
	private final List<DtoNews> news = new ArrayList<DtoNews>();
	private final List<DtoNews> infos = new ArrayList<DtoNews>();
	private long letterIds;

	MessageHandlers(CatalogServer server) throws IOException {
		this.server = server;
		long start = System.currentTimeMillis();
		for (String[] fields : read(new File(server.dataFolder, "letters.txt"), 4)) {
			long time = CommunityHandlers.time(fields[1], start);
			if (fields[0].startsWith("user:")) {
				addUserLetter(fields[0].substring(5), fields[2], fields[3], time);
			} else {
				addLetter(MessageTypeEnum.valueOf(fields[0]), fields[2], fields[3], time);
			}
		}
		for (String[] fields : read(new File(server.dataFolder, "news.txt"), 6)) {
			DtoNews item = new DtoNews();
			item.setId(Long.valueOf(fields[1]));
			item.setDate(CommunityHandlers.time(fields[2], start));
			item.setTitle(fields[3]);
			item.setTeaser(fields[4]);
			item.setRestDescription(fields[5]);
			item.setLink(fields[5].startsWith("http://") || fields[5].startsWith("https://"));
			("info".equals(fields[0]) ? infos : news).add(item);
		}
	}

	void register() {
		server.register(SYSTEM, "GET_SERVER_MESSAGE", (connection, value) -> {
			DtoMessageRequest request = (DtoMessageRequest) value;
			ArrayList<DtoMessageModel> answer = new ArrayList<DtoMessageModel>();
			if (request.getMessageType() == MessageTypeEnum.FOR_ALL_USERS && connection.user == null) {
				return answer;
			}
			synchronized (this) {
				for (DtoMessageModel letter : letters) {
					if (letter.getMessageType() == request.getMessageType()
							&& (request.getLastId() == null || letter.getId() > request.getLastId())) {
						answer.add(letter);
					}
				}
			}
			return answer;
		});
		// after a login the user gets the letters written to him meanwhile
		Handler login = server.handlers.get(AccountHandlers.AUTH + ":Login");
		server.register(AccountHandlers.AUTH, "Login", (connection, value) -> {
			Object answer = login.handle(connection, value);
			if (answer instanceof DtoLogin) {
				connection.afterReply(() -> deliver(((DtoLogin) answer).getLogin()));
			}
			return answer;
		});
		server.register(NEWS, NewsCommandFactory.GET_NEWS, (connection, value) -> copy(news));
		server.register(NEWS, NewsCommandFactory.GET_INFO_LIST, (connection, value) -> copy(infos));
		server.register(NEWS, NewsCommandFactory.GET_CONTENT_LIST,
				(connection, value) -> server.catalog.search((DtoContentFilter) value));
		server.register(NEWS, NewsCommandFactory.GET_RECOMMENDED_CONTENT,
				(connection, value) -> server.catalog.search((DtoContentFilter) value).getDtoExternalData());
	}

	void http(HttpServer http) {
		http.createContext("/admin/letter", exchange -> {
			Map<String, String> query = query(exchange.getRequestURI());
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String title = query.getOrDefault("title", "");
			if (query.containsKey("to")) {
				addUserLetter(query.get("to"), title, text, System.currentTimeMillis());
				deliver(query.get("to"));
			} else {
				addLetter(MessageTypeEnum.valueOf(query.getOrDefault("type", MessageTypeEnum.FOR_ALL_CLIENTS.name())), title, text,
						System.currentTimeMillis());
			}
			respond(exchange, 200, "OK");
		});
	}

	private synchronized DtoMessageModel addLetter(MessageTypeEnum type, String title, String text, long time) {
		DtoMessageModel letter = new DtoMessageModel();
		letter.setId(++letterIds);
		letter.setMessageType(type);
		letter.setTitle(title);
		letter.setMessage(text);
		letter.setTime(time);
		letters.add(letter);
		return letter;
	}

	private synchronized void addUserLetter(String login, String title, String text, long time) {
		// No id: the client keeps a pushed letter under the id it carries, which would collide
		// with the ids its own sequence gives to the letters it stores.
		DtoMessageModel letter = new DtoMessageModel();
		letter.setMessageType(MessageTypeEnum.INFO);
		letter.setTitle(title);
		letter.setMessage(text);
		letter.setTime(time);
		userLetters.computeIfAbsent(login, key -> new ArrayList<DtoMessageModel>()).add(letter);
	}

	/** Pushes the user's waiting letters to his connections, if he has any. */
	private synchronized void deliver(String login) {
		List<DtoMessageModel> waiting = userLetters.get(login);
		if (waiting == null || waiting.isEmpty()) {
			return;
		}
		boolean delivered = false;
		for (ClientConnection connection : server.connections) {
			if (connection.user != null && login.equals(connection.user.getLogin())) {
				for (DtoMessageModel letter : waiting) {
					connection.push(SYSTEM, "GET_USER_MESSAGE", letter);
				}
				delivered = true;
			}
		}
		if (delivered) {
			waiting.clear();
		}
	}

	private synchronized ArrayList<DtoNews> copy(List<DtoNews> list) {
		return new ArrayList<DtoNews>(list);
	}

	/** The lines of a "|"-separated data file, each with at least the given number of fields. */
	static List<String[]> read(File file, int fields) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		if (!file.isFile()) {
			return rows;
		}
		for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] row = line.split("\\|", fields);
			if (row.length < fields) {
				throw new IllegalArgumentException(file + ": cannot read " + line);
			}
			for (int i = 0; i < row.length; i++) {
				row[i] = row[i].trim();
			}
			rows.add(row);
		}
		return rows;
	}

	static Map<String, String> query(URI uri) {
		Map<String, String> res = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				res.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return res;
	}

	static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void respond(HttpExchange exchange, int code, String text) throws IOException {
		respond(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
