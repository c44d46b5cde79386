/*
 * Never ready, so saveStat skips it without calling aggregate; its value and its parameter are
 * both null.
 */
package tv.tz.client.statistic;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;

@Named
@Singleton
public class ServerPingStatAggregator extends AbstractClientStatValueAggregator {

    @Override
    public boolean isStatReady() {
        return false;
    }

    @Override
    public Long aggregate() {
        return null;
    }

    @Override
    public StatParam getServerStatParam() {
        return null;
    }
}
