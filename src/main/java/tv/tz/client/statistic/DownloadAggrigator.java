/*
 * Reports bytes downloaded since the previous cycle under DOWNLOADED, derived from the cumulative
 * TrafficStat downloaded total.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.model.Model;

@Named
@Singleton
public class DownloadAggrigator extends ClientAbstractTrafficAmountAggregator {

    @Inject
    protected Model model;

    @Override
    public StatParam getServerStatParam() {
        return StatParam.DOWNLOADED;
    }

    @Override
    public Long getEntityId() {
        return model.getClientId();
    }

    @Override
    public boolean isStatReady() {
        // Each call takes a fresh reading and moves the baseline, so it must run exactly once per
        // cycle before aggregate. A zero or negative difference is not reported.
        aggregateTraffic(trafficStat.getDownloaded().get());
        if (diffTraffic > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Long aggregate() {
        return diffTraffic;
    }

}
