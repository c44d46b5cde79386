/*
 * Starts playback of a url or local file path, debounced and gated by advertising. When the
 * catalog is offline it launches the player directly; otherwise the ads controller prepares first,
 * then a task on the timer's executor counts the attempt as local or online and either shows the
 * player selection dialog or starts the default player. On first use, with no dialog setting
 * stored, it shows the dialog and stores the flag as false.
 */
package tv.tz.client.player;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.client.PlatformProvider;
import tv.tz.client.advertising.AdvertisingCallback;
import tv.tz.client.advertising.controller.AdsController;
import tv.tz.client.event.EnablePlayerDialogEvent;
import tv.tz.client.event.ShowPlayerSelectDialogEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.statistic.PlayDownloadingContentStatAgregator;
import tv.tz.client.statistic.PlayOnlineContentStatAgregator;

@Named
@Singleton
@Transactional(propagation = Propagation.REQUIRED)
public class PlayerController extends AbstractPlayerController {

    /**
     * These clientTimer and resourceManager fields hide the same-named fields of
     * AbstractPlayerController; code in this class uses these.
     */
    @Inject
    private ClientTimer clientTimer;
    @Inject
    private PlayDownloadingContentStatAgregator playDownloadingContentStatAgregator;
    @Inject
    private PlayOnlineContentStatAgregator playOnlineContentStatAgregator;

    protected ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();

    @Inject
    private AdsController adsController;

    private long lastPlayTime;

    @Inject
    private Model model;


    /**
     * synchronized stops two quick calls from both passing the time check.
     */
    public synchronized void onPlay(final String url) {

        long currentTimeMillis = System.currentTimeMillis();

        long saveLastTime = lastPlayTime;
        // Calls within 3000 ms of the last accepted call are dropped: after one at 8000 ms, a call
        // at 10000 ms returns and one at 11000 ms proceeds. Dropped calls leave lastPlayTime
        // unchanged.
        if ((currentTimeMillis - saveLastTime) < 3000) {
            return;
        }
        lastPlayTime = currentTimeMillis;

        // Offline: no ads and no statistics, straight to the default player.
        if (!model.isCatalogOnline()) {
            try {
                starPlayer(url);
            } catch (Exception e) {
                log.debug(e.getMessage(), e);
            }
            return;
        }

        // The rest runs only after the ads controller calls compleated, and then on the timer's
        // executor rather than the callback's thread.
        adsController.prepareVideoUrl(new AdvertisingCallback() {
            public void compleated() {
                //А вот тут уже можно воспроизводить контент
                clientTimer.getScheduledExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // An existing file counts as downloaded content; anything else, such
                            // as a url, counts as online content.
                            File file = new File(url);
                            if (file.exists()) {
                                //фиксируем попытку воспроизведения
                                playDownloadingContentStatAgregator.incrementValue();
                            } else {
                                //фиксируем попытку воспроизведения
                                playOnlineContentStatAgregator.incrementValue();
                            }

                            Object property = propertiesStorage.getProperty(ClientPropertyEnum.PLAYER_SELECT_DIALOG);
                            // No stored flag means first use: the dialog opens for this url, and
                            // the EnablePlayerDialogEvent listener stores false, so later plays
                            // start the player directly unless the user turns the dialog on.
                            if (property == null) {
                                eventDispatcher.fireEvent(new ShowPlayerSelectDialogEvent(this, url));
                                eventDispatcher.fireEvent(new EnablePlayerDialogEvent(this, false));

                            } else {

                                if (playerModel.isShowDialog()) {
                                    eventDispatcher.fireEvent(new ShowPlayerSelectDialogEvent(this, url));

                                } else {
                                    starPlayer(url);
                                }
                            }


                        } catch (Exception e) {
                            // Failures inside the task are only logged.
                            log.debug(e.getMessage(), e);
                        }
                    }
                });
            }
        });

    }

}
