/*
 * Reports how many torrents the client is leeching under LEECH_NUMBER; isStatReady samples the
 * torrent client into number and skips a zero count.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.torrent.TorrentClient;

@Named
@Singleton
public class LeechNumberStatAggregator extends AbstractClientStatValueAggregator {

    @Inject
    private TorrentClient torrentClient;

    private long number;

    @Override
    public boolean isStatReady() {
        number = torrentClient.countLeechTorrents();
        if (number > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the count from the last isStatReady call rather than querying the torrent client
     * again.
     */
    @Override
    public Long aggregate() {
        return number;
    }

    @Override
    public StatParam getServerStatParam() {
        return StatParam.LEECH_NUMBER;
    }

}
