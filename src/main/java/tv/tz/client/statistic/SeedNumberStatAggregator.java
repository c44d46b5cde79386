/*
 * Reports how many torrents the client is seeding under SEED_NUMBER; isStatReady samples the
 * count, and aggregate returns that sample.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.torrent.TorrentClient;

@Named
@Singleton
public class SeedNumberStatAggregator extends AbstractClientStatValueAggregator {

    @Inject
    private TorrentClient torrentClient;

    private long number;

    @Override
    public boolean isStatReady() {
        number = torrentClient.countSeedTorrents();
        if (number > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Long aggregate() {
        return number;
    }

    @Override
    public StatParam getServerStatParam() {
        return StatParam.SEED_NUMBER;
    }

    /**
     * The next isStatReady sample replaces this value, so it reaches aggregate only if aggregate
     * is called without that check first.
     */
    public void setNumberOfSeed(long seedCount) {
        this.number = seedCount;
    }

}
