/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): client registration
 * and sessions (REGISTR_CLIENT, UPDATE_CLIENT_VERSION, CREATE_CLIENT_SESSION, Ping). Once a client
 * has a session, the dictionaries are pushed to it, as the client waits for them.
 */
package standin.catalog;

import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.catalog.model.version.DtoUpdateClientVersion;

class SessionHandlers {
	static final String SYSTEM = "system";
	static final String UNKNOWN_CLIENT = "Cann't update client session: client id not exist in DB";

	private final CatalogServer server;

	SessionHandlers(CatalogServer server) {
		this.server = server;
	}

	void register() {
		server.register(SYSTEM, "REGISTR_CLIENT", (connection, value) -> {
			DtoClientInfo info = (DtoClientInfo) value;
			Long id = server.state.ids.incrementAndGet();
			info.setId(id);
			synchronized (server.state) {
				server.state.clients.put(id, info);
			}
			openSession(connection, id);
			return id;
		});
		server.register(SYSTEM, "UPDATE_CLIENT_VERSION", (connection, value) -> {
			DtoUpdateClientVersion request = (DtoUpdateClientVersion) value;
			synchronized (server.state) {
				DtoClientInfo info = server.state.clients.get(request.getClientId());
				if (info == null) {
					return Reply.error(UNKNOWN_CLIENT);
				}
				info.setVersion(request.getClientVersion());
			}
			return request;
		});
		server.register(SYSTEM, "CREATE_CLIENT_SESSION", (connection, value) -> {
			DtoClientInfo info = (DtoClientInfo) value;
			synchronized (server.state) {
				// a client id this server has not seen (its state is kept in memory) is taken as given
				server.state.clients.put(info.getId(), info);
				// and not handed out again to a client that registers later
				server.state.ids.accumulateAndGet(info.getId(), Math::max);
			}
			openSession(connection, info.getId());
			return "";
		});
		server.register(SYSTEM, "Ping", (connection, value) -> connection.clientId);
	}

	private void openSession(ClientConnection connection, Long clientId) {
		connection.clientId = clientId;
		// after the reply: the client handles the dictionaries once its session is up
		connection.afterReply(() -> server.catalog.pushDictionaries(connection));
	}
}
