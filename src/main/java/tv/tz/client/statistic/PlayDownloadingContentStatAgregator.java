/*
 * Play counter for the PLAY_DOWNLOADED_CONTENT_STAT parameter; counting and reset come from the
 * shared play-content base.
 */
package tv.tz.client.statistic;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;

@Named
@Singleton
public class PlayDownloadingContentStatAgregator extends AbstractPlayContentStatAgregator {

    @Override
    public StatParam getServerStatParam() {
        return StatParam.PLAY_DOWNLOADED_CONTENT_STAT;
    }

}
