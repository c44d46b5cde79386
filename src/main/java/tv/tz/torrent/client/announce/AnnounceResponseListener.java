package tv.tz.torrent.client.announce;

import java.util.EventListener;
import java.util.List;
import java.util.Set;

import tv.tz.torrent.common.Peer;

public interface AnnounceResponseListener extends EventListener {

    /**
     * Handle an announce response.
     *
     * @param complete
     *            The number of seeders on this torrent.
     * @param incomplete
     *            The number of leechers on this torrent.
     * @param interval
     *            The announce interval requested by the tracker.
     */
    void handleAnnounceResponse(int complete, int incomplete, int interval);

    /**
     * Receives the failure reasons; AbstractAnnounce passes a new one-element set holding the
     * exception message for each error.
     */
    void handleAnnounceError(Set<String> reasons);

    /**
     * Peers were discovered through an announce response.
     *
     * @param peers
     *            The list of peers discovered.
     */
    void handleDiscoveredPeers(List<Peer> peers);

}
