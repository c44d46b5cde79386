/*
 * Turns a cumulative counter into per-call increments: readings 500 then 800 yield 300. The first
 * reading counts in full, because lastTraffic starts at zero.
 */
package tv.tz.client.statistic;

import tv.tz.catalog.statistics.StatValueAggregator;

public abstract class AbstractTrafficAmountAggregator implements StatValueAggregator {

    protected long lastTraffic = 0L;
    protected long diffTraffic = 0L;
    
    protected void aggregateTraffic(long currentTraffic){
        diffTraffic = currentTraffic - lastTraffic;
        lastTraffic = currentTraffic;
    }
}
