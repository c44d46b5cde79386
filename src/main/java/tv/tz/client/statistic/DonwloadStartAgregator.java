/*
 * Measures the delay between a download request and its first completed piece block, averaged per
 * reporting cycle. Listeners registered after injection feed downloadPressed from
 * StartDownloadEvent and downloadStarted from PieceBlockCompleted, and the two are matched by
 * infohash through startTime. Each matched pair adds one millisecond delay to values, which
 * aggregate averages and clears.
 */
package tv.tz.client.statistic;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.PieceBlockCompleted;
import tv.tz.client.event.StartDownloadEvent;

@Named
@Singleton
public class DonwloadStartAgregator extends AbstractClientStatValueAggregator {

    /**
     * Pending request times keyed by infohash; an entry lives only until the first completed block
     * for that infohash.
     */
    private Map<String, Long> startTime = new HashMap<String, Long>();
    private List<Long> values = new LinkedList<Long>();

    @Inject
    private EventDispatcher eventDispatcher;

    @PostConstruct
    public void init() {
        eventDispatcher.addListener(StartDownloadEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                StartDownloadEvent event = (StartDownloadEvent) appEvent;
                downloadPressed(event.getContentDetails().getInfohash());
            }
        });

        eventDispatcher.addListener(PieceBlockCompleted.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                PieceBlockCompleted event = (PieceBlockCompleted) appEvent;
                downloadStarted(event.getInfohash());
            }
        });
    }

    @Override
    public boolean isStatReady() {
        return !values.isEmpty();
    }

    @Override
    public Long aggregate() {
        long average = 0L;
        if (!values.isEmpty()) {
            synchronized (values) {
                long totalTime = 0;
                for (Long time : values) {
                    totalTime += time;
                }
                average = totalTime / values.size();
                values.clear();
            }
        }
        return average;
    }

    @Override
    public StatParam getServerStatParam() {
        return StatParam.START_DONWLOAD;
    }

    public void downloadPressed(String infohash) {
        // Only the first request per infohash is timed; a repeated request before the first block
        // keeps the earlier start.
        if (!startTime.containsKey(infohash)) {
            startTime.put(infohash, System.currentTimeMillis());
        }
    }

    public void downloadStarted(String infohash) {
        // Removing the entry makes only the first block after a request count; later blocks, and
        // blocks with no prior request, find no entry and are ignored.
        Long time = startTime.remove(infohash);
        if (time != null) {
            synchronized (values) {
                values.add(System.currentTimeMillis() - time);
            }
        }
    }

}
