/*
 * Gives the download and upload traffic aggregators the injected TrafficStat source of cumulative
 * totals.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;

import tv.tz.catalog.server.trafficstat.TrafficStat;

public abstract class ClientAbstractTrafficAmountAggregator extends AbstractTrafficAmountAggregator {

    @Inject
    protected TrafficStat trafficStat;

}
