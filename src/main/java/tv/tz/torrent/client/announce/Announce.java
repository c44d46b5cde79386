/*
 * Announces a torrent to its trackers in BitTorrent multi-tier order, one tracker at a time. The
 * constructor builds a tier list of HTTP and UDP tracker clients, each tier shuffled. run
 * announces to the client at the tier and client cursor. On success that client is swapped to the
 * front of its tier; on failure the cursor moves on and wraps to the first tier. The STARTED event
 * is repeated until an announce succeeds and then becomes NONE. stop cancels the loop and, unless
 * stopping hard, sends STOPPED to the current client.
 */
package tv.tz.torrent.client.announce;

import java.net.URI;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.SharedTorrentConterner;
import tv.tz.torrent.TorrentSubroutineScheduledThreadPoolExecutor;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.protocol.TrackerMessage.AnnounceRequestMessage.RequestEvent;

public class Announce implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(Announce.class);

    /**
     * Tiers in announce-list order; each inner list holds only clients that were created
     * successfully, in shuffled order.
     */
    private final List<List<TrackerClient>> clients;
    /**
     * Every client across all tiers, used so that register reaches each of them.
     */
    private final Set<TrackerClient> allClients;
    private TorrentSubroutineScheduledThreadPoolExecutor executor;
    private int interval;
    /**
     * Cursor into clients: the index of the tier being used.
     */
    private int currentTier;
    /**
     * Cursor into the current tier: the index of the client to announce to next.
     */
    private int currentClient;
    private ScheduledFuture<?> mainLoop;
    private RequestEvent event;
    private String hexInfoHash;
    private AnnounceErrorModel announceErrorModel;

    /**
     * URIs whose client cannot be created, for example an unsupported scheme or an unknown host,
     * are logged and skipped. trackerCount still counts every URI in the announce list, so the
     * logged total can exceed the number of usable clients.
     */
    public Announce(SharedTorrentConterner torrentConterner, Peer peer, TorrentSubroutineScheduledThreadPoolExecutor executor) {
        this.executor = executor;
        this.clients = new ArrayList<List<TrackerClient>>();
        this.allClients = new HashSet<TrackerClient>();

        this.hexInfoHash = torrentConterner.getHexInfoHash();
        this.announceErrorModel = new AnnounceErrorModel();
        int trackerCount = 0;
        log.debug(new StringBuilder("Init announce, torrentConterner.getTorrent().getAnnounceList(): ")
                .append(torrentConterner.getTorrent().getAnnounceList().size()).toString());
        for (List<URI> tier : torrentConterner.getTorrent().getAnnounceList()) {
            trackerCount += tier.size();
            ArrayList<TrackerClient> tierClients = new ArrayList<TrackerClient>();
            log.debug(new StringBuilder("Init announce tier: ").append(tier.size()).toString());
            for (URI tracker : tier) {
                try {
                    TrackerClient client = createTrackerClient(torrentConterner, peer, tracker);
                    tierClients.add(client);
                    log.debug(new StringBuilder("Add tracker client: ").append(tracker).toString());
                    allClients.add(client);
                } catch (Exception e) {
                    log.warn("Will not announce on {}: {}!",
                            new Object[] { tracker, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName() });
                }
            }
            // Random order within a tier spreads load across its trackers, as multi-tier
            // announcing expects.
            Collections.shuffle(tierClients);
            // A tier with no usable tracker is left out, so failover never lands on an empty tier.
            if (!tierClients.isEmpty())
                this.clients.add(tierClients);
        }

        this.currentTier = 0;
        this.currentClient = 0;
        log.info("Initialized announce sub-system with {} trackers on {}.", new Object[] { trackerCount,
                torrentConterner.getHexInfoHash() });
    }

    /**
     * Clients created in the constructor get the listener; clients are never added later, so every
     * client is covered.
     */
    public void register(AnnounceResponseListener listener) {
        for (TrackerClient client : allClients) {
            client.register(listener);
        }
    }

    /**
     * Runs only once the interval is positive and no loop exists; the first announce fires at
     * once, with the STARTED event.
     */
    public void start() {
        if (interval > 0 && mainLoop == null) {
            event = RequestEvent.STARTED;
            log.debug("Start announcing with interval {} sec for {}", this.interval, this.hexInfoHash);

            mainLoop = executor.scheduleWithFixedDelay(this, 0, interval, TimeUnit.SECONDS);
        }
    }

    /**
     * Same clamping and rescheduling as in AbstractAnnounce, but with a 60-second cap; for example
     * 90 becomes 60.
     */
    public void setInterval(int interval) {
        log.debug("Min announce interval: {}, current interval: {}", interval, this.interval);
        if (interval >= 0) {
            if (interval > 60) {
                interval = 60;
            }
            log.debug("Set announce interval {} sec for {}", interval, this.hexInfoHash);
            if (mainLoop != null) {
                mainLoop.cancel(false);
            }
            this.interval = interval;
            if (mainLoop != null) {
                mainLoop = executor.scheduleWithFixedDelay(this, interval, interval, TimeUnit.SECONDS);
            }
        }
    }

    @Override
    public void run() {
        try {
            // currentTier and currentClient advance to the next tracker after a failed announce,
            // moving on to the next tier once a tier is exhausted.
            getCurrentTrackerClient().announce(event, false);

            // After a success the tracker moves to index 0 of its tier, so the next round starts
            // with it.
            promoteCurrentTrackerClient();

            // STARTED is replaced only after a success, so a failed first announce makes the next
            // tracker also receive STARTED.
            if (RequestEvent.STARTED.equals(event)) {
                event = RequestEvent.NONE;
            }
            announceErrorModel.handleSuccessfulAnnounce();
        } catch (AnnounceException e) {
            log.warn("Announce error for {}, reason {}", this.hexInfoHash, e.getMessage());
            moveToNextTrackerClient();
        } catch (Throwable t) {
            log.warn(t.getMessage(), t);
        }
    }

    /**
     * Chooses the client class from the URI scheme. http and https share one class, udp has its
     * own, and any other scheme throws UnknownServiceException.
     */
    private TrackerClient createTrackerClient(SharedTorrentConterner torrentConterner, Peer peer, URI tracker)
            throws UnknownHostException, UnknownServiceException {
        String scheme = tracker.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new HTTPTrackerClient(torrentConterner, peer, tracker);
        }
        if ("udp".equals(scheme)) {
            return new UDPTrackerClient(torrentConterner, peer, tracker);
        }
        throw new UnknownServiceException(new StringBuilder("Unsupported announce scheme: ").append(scheme).append("!").toString());
    }

    /**
     * Throws IndexOutOfBoundsException if no tier has a usable client, because clients is then
     * empty; run logs that as a throwable.
     */
    public TrackerClient getCurrentTrackerClient() {
        return this.clients.get(currentTier).get(currentClient);
    }

    private void promoteCurrentTrackerClient() {
        if (log.isTraceEnabled()) {
            log.trace("Promoting current tracker client for {} (tier {}, position {} -> 0).",
                    new Object[] { this.getCurrentTrackerClient().getTrackerURI(), currentTier, currentClient });
        }
        Collections.swap(this.clients.get(currentTier), this.currentClient, 0);
        this.currentClient = 0;
    }

    /**
     * Example with tier sizes [2, 1]: from (0, 1) the client index 2 overflows, giving (1, 0);
     * from (1, 0) it overflows again, and since tier 1 is the last one the cursor wraps to (0, 0).
     */
    private void moveToNextTrackerClient() {
        int tier = this.currentTier;
        int client = this.currentClient + 1;
        if (client >= this.clients.get(tier).size()) {
            client = 0;
            tier++;
            if (tier >= this.clients.size()) {
                tier = 0;
            }
        }
        this.currentTier = tier;
        this.currentClient = client;
    }

    public void stop(boolean hard) {
        if (this.mainLoop != null) {
            log.debug("Stop announcing for {}", this.hexInfoHash);
            mainLoop.cancel(true);
            this.mainLoop = null;
        }
        // The bounds check avoids an index error when no tracker could be created; a hard stop
        // skips the STOPPED announce entirely.
        if (!hard && currentTier < this.clients.size() && currentClient < this.clients.get(currentTier).size()) {
            try {
                event = RequestEvent.STOPPED;

                getCurrentTrackerClient().announce(event, true);
                // may throw an exception when shutting down
            } catch (AnnounceException ae) {
                log.warn(ae.getMessage());
            }
        }
    }

}
