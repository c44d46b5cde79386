/*
 * Holds four shared running totals as one injected singleton: amounts uploaded and downloaded, and
 * commands received and sent. Its getters hand out the live counters for callers to update or read
 * directly.
 */
package tv.tz.catalog.server.trafficstat;

import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class TrafficStat {

    AtomicLong uploaded = new AtomicLong();
    AtomicLong downloaded = new AtomicLong();

    AtomicLong commandReceived = new AtomicLong();
    AtomicLong commandSent = new AtomicLong();

    public AtomicLong getUploaded() {
        return uploaded;
    }

    public AtomicLong getDownloaded() {
        return downloaded;
    }

    public AtomicLong getCommandReceived() {
        return commandReceived;
    }

    public AtomicLong getCommandSent() {
        return commandSent;
    }



}
