/*
 * Averages download speed samples at or above the inherited threshold and reports them under
 * MAX_DOWNLOAD_SPEED. Readiness, averaging and reset come from the base class, whose public
 * methods also fulfil the StatValueAggregator contract.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.catalog.statistics.StatValueAggregator;
import tv.tz.client.model.Model;

@Named
@Singleton
public class TorrentDownloadSpeedStatAggregator extends AbstractTorrentSpeedAggregator implements StatValueAggregator {

    private static final Logger log = LoggerFactory.getLogger(TorrentDownloadSpeedStatAggregator.class);

    @Inject
    protected Model model;

    @Override
    public Long getEntityId() {
        return model.getClientId();
    }

    @Override
    public StatParam getServerStatParam() {
        return StatParam.MAX_DOWNLOAD_SPEED;
    }

    @Override
    public Long aggregate() {
        // Logs every result, including null when no sample passed the threshold.
        Long aggregate = super.aggregate();
        log.info("Download speed {}", aggregate);
        return aggregate;
    }

}
