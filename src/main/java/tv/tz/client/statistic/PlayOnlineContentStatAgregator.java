/*
 * Play counter for PLAY_ONLINE_CONTENT_STAT; incrementing, readiness and reset all come from the
 * shared play-content base.
 */
package tv.tz.client.statistic;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;

@Named
@Singleton
public class PlayOnlineContentStatAgregator extends AbstractPlayContentStatAgregator {

    @Override
    public StatParam getServerStatParam() {
        return StatParam.PLAY_ONLINE_CONTENT_STAT;
    }

}
