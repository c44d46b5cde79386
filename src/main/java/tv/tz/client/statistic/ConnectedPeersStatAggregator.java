/*
 * Reports the number of connected peers under CONNECTED_PEERS. isStatReady samples the torrent
 * client into value and reports only when the count is above zero.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.torrent.TorrentClient;

@Named
@Singleton
public class ConnectedPeersStatAggregator extends AbstractClientStatValueAggregator {

    @Inject
    private TorrentClient torrentClient;

    private long value;

    @Override
    public StatParam getServerStatParam() {
        return StatParam.CONNECTED_PEERS;
    }

    @Override
    public boolean isStatReady() {
        value = torrentClient.countConnectedPeers();
        if (value > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the sample from the last isStatReady call, so that call must come first, as it does
     * in saveStat.
     */
    @Override
    public Long aggregate() {
        return value;
    }

}
