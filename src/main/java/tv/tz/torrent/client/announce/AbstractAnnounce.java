/*
 * Base for announce loops that report to listeners and repeat an update on an executor. init must
 * run before start, because start and run use the executor and the info hash it stores. start
 * sends the start message and then schedules run with a fixed delay. Each successful run stretches
 * the delay by 10 seconds, up to a 120-second cap, by going back through setInterval. stop cancels
 * the loop and sends the stop message. Subclasses supply the four send methods; announce failures
 * reach every registered listener as a set of reasons.
 */
package tv.tz.torrent.client.announce;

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

public abstract class AbstractAnnounce implements Runnable {

    /**
     * Upper bound in seconds for the delay between updates; larger requests are clamped to it.
     */
    private static final int MAX_ANNOUNCE_INTERVAL = 120;
    private static final Logger log = LoggerFactory.getLogger(AbstractAnnounce.class);
    /**
     * Seconds added to the delay after each successful update; for example 30 becomes 40, then 50,
     * and so on until it is held at 120.
     */
    private static final int INTERVAL_INCREMENT = 10;
    private TorrentSubroutineScheduledThreadPoolExecutor executor;
    private int interval;
    private ScheduledFuture<?> announceFuture;
    private String hexInfoHash;
    /**
     * A set, so registering a listener that is equal to one already held has no further effect.
     */
    private final Set<AnnounceResponseListener> listeners = new HashSet<AnnounceResponseListener>();
    protected SharedTorrentConterner torrentConterner;
    protected Peer peer;

    public void init(SharedTorrentConterner torrentConterner, Peer peer, TorrentSubroutineScheduledThreadPoolExecutor executor) {
        this.torrentConterner = torrentConterner;
        this.peer = peer;
        this.executor = executor;
        this.hexInfoHash = torrentConterner.getHexInfoHash();
        log.info("Initialized tcp announce sub-system for {}.", hexInfoHash);
    }

    public void register(AnnounceResponseListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Does nothing while the interval is still 0. A loop that is already scheduled is cancelled
     * and removed from the executor first, so restarting never leaves two loops running. A failed
     * sendStart is only reported, and the loop is scheduled anyway; its first update comes one
     * full interval later.
     */
    public void start() {
        if (this.interval > 0) {
            if (announceFuture != null) {
                this.announceFuture.cancel(false);
                this.executor.remove(this);
                this.announceFuture = null;
            }
            log.debug("Start announcing with interval {} sec for {}", this.interval, this.hexInfoHash);
            try {
                sendStart();
            } catch (AnnounceException e) {
                fireAnnouceError(e);
            }
            this.announceFuture = this.executor.scheduleWithFixedDelay(this, this.interval, this.interval, TimeUnit.SECONDS);
        }
    }

    /**
     * Wraps the single exception message in a fresh set and passes it to each listener.
     */
    private void fireAnnouceError(AnnounceException e) {
        HashSet<String> reasons = new HashSet<String>();
        reasons.add(e.getMessage());
        for (AnnounceResponseListener listener : listeners) {
            listener.handleAnnounceError(reasons);
        }
    }

    public void fireAnnounceResponse(List<Peer> peers) {
        for (AnnounceResponseListener listener : listeners) {
            listener.handleDiscoveredPeers(peers);
        }
    }

    protected abstract void sendStart() throws AnnounceException;

    protected abstract void sendUpdate() throws AnnounceException;

    protected abstract void sendStop() throws AnnounceException;

    public abstract void sendCompleted() throws AnnounceException;

    /**
     * Negative values are ignored. An existing loop is cancelled without interruption and then
     * rescheduled at the new delay, with its first run one full delay later. If no loop has been
     * scheduled, only the field changes, and start picks the value up.
     */
    public void setInterval(int interval) {
        log.debug("Min announce interval: {}, current interval: {}", interval, this.interval);
        if (interval >= 0) {
            if (interval > MAX_ANNOUNCE_INTERVAL) {
                interval = MAX_ANNOUNCE_INTERVAL;
            }
            log.debug("Set announce interval {} sec for {}", interval, this.hexInfoHash);
            if (this.announceFuture != null) {
                this.announceFuture.cancel(false);
            }
            this.interval = interval;
            if (this.announceFuture != null) {
                this.announceFuture = this.executor.scheduleWithFixedDelay(this, interval, interval, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Runs on the executor. An unchecked throwable is caught and logged here, so the fixed-delay
     * schedule is not ended by it. Because setInterval cancels and replaces the current future
     * from inside this call, each successful run is followed by a new schedule.
     */
    @Override
    public void run() {
        try {
            sendUpdate();
            // increment interval
            setInterval(this.interval + INTERVAL_INCREMENT);
        } catch (AnnounceException e) {
            log.warn("Announce error for {}, reason {}", this.hexInfoHash, e.getMessage());
            fireAnnouceError(e);
        } catch (Throwable t) {
            log.warn(t.getMessage(), t);
        }
    }

    /**
     * Cancels the loop with interruption before sending the stop message, and sends that message
     * whether or not a loop was running.
     */
    public void stop(boolean hard) {
        if (this.announceFuture != null) {
            log.debug("Stop announcing for {}", this.hexInfoHash);
            this.announceFuture.cancel(true);
            this.announceFuture = null;
        }
        try {
            sendStop();
            // may throw an exception when shutting down
        } catch (AnnounceException ae) {
            log.warn(ae.getMessage());
        }
    }
}
