/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): the tracker on the
 * catalog connection. start and update keep infohash → peers and answer with the other peers of
 * that infohash; stop drops the announcing peer; complete marks it a seeder.
 */
package standin.catalog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tzf.common.tracker.dto.PeerDTO;
import tv.tzf.common.tracker.dto.PeerListDTO;
import tv.tzf.common.tracker.dto.StartDTO;
import tv.tzf.common.tracker.dto.TrackerDTO;
import tv.tzf.common.tracker.dto.UpdateDTO;

class TrackerHandlers {
	static final String TRACKER = "tracker";

	private final CatalogServer server;

	TrackerHandlers(CatalogServer server) {
		this.server = server;
	}

	void register() {
		server.register(TRACKER, "start", (connection, value) -> {
			StartDTO start = (StartDTO) value;
			return announce(connection, start.getInfoHash(), start.getIp(), start.getPort(), start.getPeerId(), start.getLeft());
		});
		server.register(TRACKER, "update", (connection, value) -> {
			UpdateDTO update = (UpdateDTO) value;
			return announce(connection, update.getInfoHash(), update.getIp(), update.getPort(), update.getPeerId(),
					update.getLeft());
		});
		server.register(TRACKER, "stop", (connection, value) -> {
			synchronized (server.state) {
				Map<String, CatalogState.PeerEntry> swarm = server.state.swarms.get(((TrackerDTO) value).getInfoHash());
				if (swarm != null) {
					swarm.values().removeIf(entry -> entry.owner == connection);
				}
			}
			return Boolean.TRUE;
		});
		server.register(TRACKER, "complete", (connection, value) -> {
			synchronized (server.state) {
				Map<String, CatalogState.PeerEntry> swarm = server.state.swarms.get(((TrackerDTO) value).getInfoHash());
				if (swarm != null) {
					for (CatalogState.PeerEntry entry : swarm.values()) {
						if (entry.owner == connection) {
							entry.left = 0;
						}
					}
				}
			}
			return Boolean.TRUE;
		});
	}

	/** Keeps the peer (at the address it gives, else the one it connects from) and answers with the others. */
	private PeerListDTO announce(ClientConnection connection, String infoHash, InetAddress ip, short port, byte[] peerId,
			long left) {
		InetAddress address = ip != null ? ip : connection.getRemoteAddress();
		String key = address.getHostAddress() + ":" + (port & 0xffff);
		List<PeerDTO> others = new ArrayList<PeerDTO>();
		synchronized (server.state) {
			Map<String, CatalogState.PeerEntry> swarm = server.state.swarms.computeIfAbsent(infoHash,
					hash -> new HashMap<String, CatalogState.PeerEntry>());
			swarm.put(key, new CatalogState.PeerEntry(new PeerDTO(peerId, address, port), connection, left));
			for (Map.Entry<String, CatalogState.PeerEntry> entry : swarm.entrySet()) {
				if (!entry.getKey().equals(key)) {
					others.add(entry.getValue().peer);
				}
			}
		}
		PeerListDTO answer = new PeerListDTO(others);
		answer.setInfoHash(infoHash);
		return answer;
	}
}
