/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): the server's state.
 * Users come from the data folder's users.properties ("login=password,email[,partner]") and from
 * registrations; clients, sessions and tracker peers live in memory; uploads go to a work folder.
 */
package standin.catalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tzf.common.tracker.dto.PeerDTO;

public class CatalogState {
	final AtomicLong ids = new AtomicLong(1000);
	final Map<Long, DtoClientInfo> clients = new HashMap<Long, DtoClientInfo>();
	final Map<String, DtoUser> usersByLogin = new LinkedHashMap<String, DtoUser>();
	/** logins marked "partner" in users.properties: they log in with the PARTNER role */
	final java.util.Set<String> partners = new java.util.HashSet<String>();
	/** infohash → (peer address → peer, with the connection that announced it) */
	final Map<String, Map<String, PeerEntry>> swarms = new HashMap<String, Map<String, PeerEntry>>();
	final List<String> keepalives = new ArrayList<String>();
	final File workFolder;

	static class PeerEntry {
		final PeerDTO peer;
		final ClientConnection owner;
		long left;

		PeerEntry(PeerDTO peer, ClientConnection owner, long left) {
			this.peer = peer;
			this.owner = owner;
			this.left = left;
		}
	}

	CatalogState(File dataFolder) throws IOException {
		workFolder = Files.createTempDirectory("catalog-standin").toFile();
		Properties users = new Properties();
		File usersFile = new File(dataFolder, "users.properties");
		if (usersFile.isFile()) {
			try (InputStream in = new FileInputStream(usersFile)) {
				users.load(in);
			}
		}
		for (String login : users.stringPropertyNames()) {
			String[] fields = users.getProperty(login).split(",", 3);
			DtoUser user = new DtoUser();
			user.setLogin(login);
			user.setPassword(fields[0]);
			user.setEmail(fields.length > 1 ? fields[1] : null);
			addUser(user);
			if (fields.length > 2 && "partner".equals(fields[2].trim())) {
				partners.add(login);
			}
		}
	}

	synchronized DtoUser addUser(DtoUser user) {
		user.setUserId(ids.incrementAndGet());
		usersByLogin.put(user.getLogin(), user);
		return user;
	}

	synchronized DtoUser findUser(String loginOrEmail) {
		for (DtoUser user : usersByLogin.values()) {
			if (user.getLogin().equalsIgnoreCase(loginOrEmail)
					|| (user.getEmail() != null && user.getEmail().equalsIgnoreCase(loginOrEmail))) {
				return user;
			}
		}
		return null;
	}

	/** The client version this server offers: the one the client build carries. */
	Properties updateProperties() throws IOException {
		Properties version = new Properties();
		try (InputStream in = CatalogState.class.getResourceAsStream("/version.properties")) {
			version.load(in);
		}
		Properties update = new Properties();
		update.setProperty(tv.tz.boot.ResourceReader.SERVER_CLIENT_VERSION, version.getProperty("client.version"));
		return update;
	}

	/** Server properties that the client merges over its own settings. */
	Properties serverProperties(String httpBase) {
		Properties properties = new Properties();
		properties.setProperty("static.base.url", httpBase + "static/");
		properties.setProperty("show.disable.ads.button", "true");
		return properties;
	}

	synchronized void keepalive(String query) {
		keepalives.add(String.valueOf(query));
	}

	synchronized File storeUpload(String kind, byte[] body) throws IOException {
		File folder = new File(workFolder, kind);
		folder.mkdirs();
		File file = new File(folder, kind + "-" + ids.incrementAndGet() + ".zip");
		Files.write(file.toPath(), body);
		return file;
	}

	synchronized void dropPeersOf(ClientConnection connection) {
		for (Map<String, PeerEntry> swarm : swarms.values()) {
			swarm.values().removeIf(entry -> entry.owner == connection);
		}
	}
}
