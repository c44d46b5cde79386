/*
 * Turns a growing traffic total, read from the injected TrafficStat, into the change since the
 * previous sample for subclasses.
 */
package tv.tz.catalog.statistics;

import javax.inject.Inject;

import tv.tz.catalog.server.trafficstat.TrafficStat;

public abstract class AbstractTrafficAmountAggregator implements StatValueAggregator {

    @Inject
    protected TrafficStat trafficStat;

    protected long lastTraffic = 0;
    protected long diffTraffic = 0;

    protected void aggregateTraffic(long currentTraffic) {
        // For example, totals of 500 then 800 give diffs of 500 and then 300, since the first call
        // subtracts from 0.
        diffTraffic = currentTraffic - lastTraffic;
        lastTraffic = currentTraffic;
    }



}
