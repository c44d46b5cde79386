package tv.tz.torrent.client.announce;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.tz.torrent.SharedTorrentConterner;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.protocol.TrackerMessage.AnnounceRequestMessage.RequestEvent;

/**
 * Announces one torrent to one tracker and passes the tracker's answer to its listeners.
 */
public abstract class TrackerClient {

	private final Set<AnnounceResponseListener> listeners = new HashSet<AnnounceResponseListener>();

	protected final SharedTorrentConterner torrent;
	protected final Peer peer;
	protected final URI tracker;

	public TrackerClient(SharedTorrentConterner torrent, Peer peer, URI tracker) {
		this.torrent = torrent;
		this.peer = peer;
		this.tracker = tracker;
	}

	public void register(AnnounceResponseListener listener) {
		listeners.add(listener);
	}

	public URI getTrackerURI() {
		return tracker;
	}

	/**
	 * Announces the torrent with the given event. With inhibitEvents the tracker's answer is not
	 * passed on to the listeners.
	 */
	public abstract void announce(RequestEvent event, boolean inhibitEvents) throws AnnounceException;

	protected void fireAnnounceResponseEvent(int complete, int incomplete, int interval) {
		for (AnnounceResponseListener listener : listeners) {
			listener.handleAnnounceResponse(complete, incomplete, interval);
		}
	}

	protected void fireDiscoveredPeersEvent(List<Peer> peers) {
		for (AnnounceResponseListener listener : listeners) {
			listener.handleDiscoveredPeers(peers);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + tracker;
	}
}
