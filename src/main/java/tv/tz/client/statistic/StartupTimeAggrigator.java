/*
 * Reports how long startup took, once, under STARTUP_TIME. aggregate hands out startupTime and
 * sets it to null, which keeps isStatReady false until started runs again.
 */
package tv.tz.client.statistic;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;

@Named
@Singleton
public class StartupTimeAggrigator extends AbstractClientStatValueAggregator {

    private Long startTime = 0L,
            startupTime = 0L;

    @Override
    public StatParam getServerStatParam() {
        return StatParam.STARTUP_TIME;
    }

    @Override
    public boolean isStatReady() {
        if (startupTime != null) {
            return true;
        }
        return false;
    }

    @Override
    public Long aggregate() {
        if (!isStatReady()) {
            return null;
        }
        long value = startupTime;
        startupTime = null;
        return value;
    }

    public void setStartTime(Long startupTime) {
        this.startTime = startupTime;
    }

    public void started() {
        // Example: setStartTime(1000) and started at 4500 give 3500 ms. startupTime begins at 0,
        // so a report of 0 can go out before started is called.
        this.startupTime = System.currentTimeMillis() - startTime;
    }

}
