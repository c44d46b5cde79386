/*
 * Immutable event carrying the ClientAdsProvider to use, set once in the constructor.
 */
package tv.tz.client.event;

import tv.tz.client.model.ClientAdsProvider;

/**
 * Показ рекламы
 */
public class ShowAdvertisingPopupEvent extends AppEvent {

	private static final long serialVersionUID = 1221949117991016879L;

	/**
	 * Returned by getBannerProvider exactly as passed, with no null check.
	 */
	private final ClientAdsProvider bannerProvider;

	public ShowAdvertisingPopupEvent(Object source, ClientAdsProvider bannerProvider) {
		super(source);
		this.bannerProvider = bannerProvider;
	}

	public ClientAdsProvider getBannerProvider() {
		return bannerProvider;
	}

}
