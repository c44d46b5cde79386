/*
 * Prepares and starts preroll advertising for video playback. prepareVideoUrl stores the caller's
 * callback in AdsModel, shows a wait dialog and fires UpdatePrerollEvent. preparePreroll downloads
 * the provider's VAST document, parses it into VastInfo and opens the advertising player. If there
 * is no provider or any step fails, it reports the error statistic and calls the callback
 * directly, so playback continues.
 */
package tv.tz.client.advertising.controller;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.advertising.AdvertisingCallback;
import tv.tz.client.advertising.VastHttpClient;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.OpenAdvertisingPlayerEvent;
import tv.tz.client.event.ShowWaitDialogEvent;
import tv.tz.client.event.UpdatePrerollEvent;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.ClientAdsProvider;

@Named
@Singleton
public class AdsController {
	protected static final Logger log = LoggerFactory.getLogger(AdsController.class);

	@Inject
	private AdsModel adsModel;

	@Inject
	private AbstractEventDispatcher eventDispatcher;

	public void preparePreroll() {
		try {
			ClientAdsProvider prerollProvider = adsModel.getPrerollProvider();
			if (prerollProvider == null || prerollProvider.getScript() == null) {
				// With no provider or script there is nothing to show, so the callback is
				// completed at once.
				adsModel.getAdvertisingCallback().compleated();
				return;
			}

			String vastUrl = prerollProvider.getScript();
			String vastXml = null;

			// download vast xml
			try {
				vastXml = VastHttpClient.download(vastUrl);
			} catch (VastException e) {
				// Reports the download failure with the exception's own statistic, then wraps it
				// so the outer handler completes the callback.
				eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, e.getStatParam()));
				throw new Exception(e);
			}
			log.debug("downloaded vast: {}", vastXml);

			// extract vast info
			VastInfo vastInfo = null;
			// VastException is caught first so its specific statistic is sent; any other parse
			// failure, such as malformed XML or a missing element, is reported as ERR_XML_INVALID.
			try {
				vastInfo = new VastInfo(vastXml);
			} catch (VastException e) {
				eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, e.getStatParam()));
				throw new Exception(e);
			} catch (Exception e) {
				eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, AdsStatParam.ERR_XML_INVALID));
				throw new Exception(e);
			}
			log.debug("vast info: {} ", vastInfo);

			// hide wait dialog
			eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, null));

			// play video advertising
			eventDispatcher.fireEvent(new OpenAdvertisingPlayerEvent(this, adsModel.getAdvertisingCallback(), vastInfo));
		} catch (Throwable e) {
			// Catching Throwable ensures the callback is completed on every failure, so the caller
			// is never left waiting for the preroll.
			log.debug("exception play advertising", e);
			adsModel.getAdvertisingCallback().compleated();
		} finally {
			// Fires the same null-message event on every exit path, so the wait dialog is also
			// dismissed after a failure.
			eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, null));
		}
	}

	public void prepareVideoUrl(AdvertisingCallback advertisingCallback) {
		// The callback is stored before any event is fired, because preparePreroll reads it back
		// from the model on every exit path.
		adsModel.setAdvertisingCallback(advertisingCallback);

		eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, "Подготовка к воспроизведению", "Ожидайте..."));
		eventDispatcher.fireEvent(new UpdatePrerollEvent(this));
	}
}
