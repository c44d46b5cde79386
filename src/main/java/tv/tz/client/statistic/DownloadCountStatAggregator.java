/*
 * Counts downloads through inc and reports the count under DOWNLOADS_COUNT once per cycle. The
 * AtomicLong lets inc be called from any thread without a lock.
 */
package tv.tz.client.statistic;

import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.catalog.statistics.StatValueAggregator;
import tv.tz.client.model.AppModel;

@Named
@Singleton
public class DownloadCountStatAggregator implements StatValueAggregator {

    @Inject
    private AppModel model;

    private AtomicLong count = new AtomicLong();

    @Override
    public boolean isStatReady() {
        if (count.get() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Long aggregate() {
        // Reads the counter and then zeroes it, so the next cycle starts counting from nothing.
        long res = count.get();
        count.set(0L);
        return res;
    }

    @Override
    public StatParam getServerStatParam() {
        return StatParam.DOWNLOADS_COUNT;
    }

    @Override
    public Long getEntityId() {
        return model.getClientId();
    }

    /**
     * Each call adds one to the count for the current cycle.
     */
    public void inc() {
        count.incrementAndGet();
    }

}
