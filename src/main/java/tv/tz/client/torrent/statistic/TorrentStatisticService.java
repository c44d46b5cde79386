/*
 * Collects per-download traffic counters reported through torrentTrafficStateChanged and sends
 * them in batches. After construction, a single-thread scheduler runs a flush at once and then
 * again sendStatistic minutes after each flush ends. Each flush turns every entry with download or
 * upload traffic into a DTO tagged with the provider host, resets that entry's counters and time
 * window, and passes the batch to the controller. The reporter and the flush both lock the
 * statistic map, so traffic reported during a flush waits for it to finish. stop cancels the task
 * and shuts the scheduler down.
 */
package tv.tz.client.torrent.statistic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import tv.tz.catalog.content.dto.DtoTorrentStatistic;
import tv.tz.client.Controller;
import tv.tz.client.persistance.statistic.StatisticFactory;
import tv.tz.client.torrent.ServerSocketProvider;

@Named
@Singleton
public class TorrentStatisticService {
    /**
     * Calendar.getTimeInMillis returns epoch milliseconds whatever the zone, so this zone does not
     * change the stored times.
     */
    private final static TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT");
    private final static Logger log = LoggerFactory.getLogger(TorrentStatisticService.class);

    @Inject
    private StatisticFactory statisticFactory;

    @Inject
    private Controller controller;

    /**
     * The flush uses a fixed delay, so this many minutes are counted from the end of one flush to
     * the start of the next.
     */
    @Value("${client.send.statistic.m}")
    private Integer sendStatistic;

    /**
     * Keyed by download info id and guarded by synchronizing on this map. Entries are reset to
     * zero but are never removed.
     */
    private Map<Long, TorrentStatistic> statistic = new HashMap<Long, TorrentStatistic> ();
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> sendFuture;

    @Inject
    private ServerSocketProvider  provider;

    @PostConstruct
    public void initStatSendWorker() {
        scheduler = Executors.newScheduledThreadPool(1);
        sendFuture = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (statistic) {
                        long extractionTime = System.currentTimeMillis();
                        final long utcTime = Calendar.getInstance(TIME_ZONE).getTimeInMillis();
                        ArrayList<DtoTorrentStatistic> dtos = new ArrayList<DtoTorrentStatistic>(statistic.values().size());

                        for (TorrentStatistic model : statistic.values()) {
                            // Entries with no traffic since the last flush are skipped, so idle
                            // downloads produce no DTO.
                            if (model.getDownloaded() > 0 || model.getUploaded() >0) {
                                DtoTorrentStatistic stat = statisticFactory.createDto(model);
                                stat.setClientIp(provider.getHost());
                                dtos.add(stat);

                                // The flush time becomes the start of this entry's next window,
                                // and the counters restart from zero.
                                model.setTimeFrom(utcTime);
                                model.setTimeTo(utcTime);
                                model.setDownloaded(0);
                                model.setUploaded(0);
                            }
                        }

                        if (!dtos.isEmpty()) {
                            controller.onUpdateTorrentTrafficStat(extractionTime, dtos);
                        }
                    }

                } catch (Exception e) {
                    // A task run by scheduleWithFixedDelay that throws is never run again, so the
                    // exception is caught here to keep later flushes scheduled.
                    log.error("Error on save stat", e);
                }
            }
        }, 0, sendStatistic, TimeUnit.MINUTES);
    }

    @PreDestroy
    public void stop() {
        if (sendFuture!=null) {
            // false lets a flush that is already running finish instead of interrupting it.
            sendFuture.cancel(false);
        }

        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * downloaded and uploaded are deltas added to the running counters, and a call with no
     * positive value is ignored. For example, calls (7, 100, 0, false) then (7, 50, 20, true)
     * leave id 7 at downloaded 150, uploaded 20, seed true.
     */
    public void torrentTrafficStateChanged(long downloadInfoId, long downloaded, long uploaded, boolean seeder) {
        if (downloaded>0 || uploaded>0)
        synchronized (statistic) {
            final long utcTime = Calendar.getInstance(TIME_ZONE).getTimeInMillis();

            TorrentStatistic torrentStatistic = statistic.get(downloadInfoId);
            // The first report for an id opens its window at the current time.
            if (torrentStatistic == null) {
                torrentStatistic = new TorrentStatistic();
                torrentStatistic.setDownloadInfoId(downloadInfoId);
                torrentStatistic.setTimeFrom(utcTime);
                statistic.put(downloadInfoId, torrentStatistic);
            }

            // Each value is checked on its own, so a non-positive delta never lowers a counter.
            if (downloaded >0) {
                torrentStatistic.setDownloaded(downloaded + torrentStatistic.getDownloaded());
            }

            if (uploaded > 0) {
                torrentStatistic.setUploaded(uploaded + torrentStatistic.getUploaded());
            }
            torrentStatistic.setTimeTo(utcTime);
            // Only the seeder flag from the latest call is kept.
            torrentStatistic.setSeed(seeder);
        }
    }
}
