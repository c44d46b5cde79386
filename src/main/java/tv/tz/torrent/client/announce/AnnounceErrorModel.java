/*
 * Tracks announce health for a torrent. A success records its time and clears the error window and
 * reasons. Only BANNED and TRACKER_ERROR_MESSAGE errors add a reason, start the window and
 * increment the counter. isStopTorrentClient compares the time since the first such error with a
 * 10-minute limit.
 */
package tv.tz.torrent.client.announce;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class AnnounceErrorModel {

    private static final int STOP_TORRENT_MINUTES = 10;

    private Long lastSuccessfulAnnounce;

    private Long firstErrorAnnounce;

    /**
     * Incremented on each recorded error and never reset, including after a success.
     */
    private AtomicInteger announceErrorCounter = new AtomicInteger();

    private Set<String> reasons = new HashSet<String>();

    public void handleSuccessfulAnnounce() {
        lastSuccessfulAnnounce = System.currentTimeMillis();
        firstErrorAnnounce = null;
        reasons.clear();
    }

    public void handleErrorAnnounce(String reason, AnnounceException.ERROR_TYPE errorType) {
        switch (errorType) {
            case BANNED:
            case TRACKER_ERROR_MESSAGE:
                reasons.add(reason);
                if (firstErrorAnnounce == null) {
                    firstErrorAnnounce = System.currentTimeMillis();
                }
                announceErrorCounter.incrementAndGet();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true while the first recorded error is less than 600000 ms old. It returns false
     * once that time has passed, or when no error has been recorded since the last success.
     */
    public boolean isStopTorrentClient() {
        if (firstErrorAnnounce != null) {
            long timeFromFirstError = System.currentTimeMillis() - firstErrorAnnounce;
            if ((STOP_TORRENT_MINUTES * 60 * 1000L) > timeFromFirstError) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live set, so it is cleared by the next successful announce.
     */
    public Set<String> getReasons() {
        return reasons;
    }

    public Long getLastSuccessfulAnnounce() {
        return lastSuccessfulAnnounce;
    }

}
