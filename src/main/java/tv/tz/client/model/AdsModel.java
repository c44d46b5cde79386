/*
 * Holds client advertising state: banner providers keyed by location, a counter of outstanding
 * banner requests, an update timer and preroll settings. getBanner decides whether a location's
 * banner may show by comparing it with the highest-ordered provider. It returns nothing while
 * requests are pending. AdvModelChangedEvent is fired only when modelChanged is called.
 */
package tv.tz.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.beans.factory.annotation.Value;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.client.advertising.AdvertisingCallback;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdvModelChangedEvent;

@Named
@Singleton
public class AdsModel {

	@Inject
	private AbstractEventDispatcher eventDispatcher;
	@Value("${advertising.update.time.sec}")
	private Integer sec;
	/**
	 * Starts at 0, so neadUpdate returns true until updateLastRequest is first called.
	 */
	private long lastUpdateTime = 0;

	/**
	 * One provider per location; a later provider for the same location replaces the earlier one.
	 */
	private Map<AdsLocationEnum, ClientAdsProvider> banners = new HashMap<AdsLocationEnum, ClientAdsProvider>();
	/**
	 * Exposed through requests() for callers to adjust; any positive value makes getBanner return
	 * null.
	 */
	private AtomicInteger requests = new AtomicInteger(0);
	private AdvertisingCallback advertisingCallback;
	
	private Long anthologyId;
	private boolean enableCloseButton;
	private ClientAdsProvider prerollProvider;

	public void updateLastRequest() {
		lastUpdateTime = System.currentTimeMillis();

	}

	/**
	 * Adds or replaces providers per location; locations not in the list keep their providers.
	 */
	public void addBannerProvider(List<ClientAdsProvider> list) {
		if (list.isEmpty()) {
			return;
		}
		for (ClientAdsProvider clientAdsProvider : list) {
			banners.put(clientAdsProvider.getLocation(), clientAdsProvider);
		}
	}
	
	public boolean isWaitingBanners() {
		if (requests.intValue() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Resets banners and the request count; the preroll settings, callback and last update time
	 * are kept.
	 */
	public void clear() {
		banners.clear();
		requests.set(0);
	}

	public void modelChanged() {
		eventDispatcher.fireEvent(new AdvModelChangedEvent(this));
	}

	public boolean neadUpdate() {
		// Example: sec=60 gives true once more than 60000 ms have passed since updateLastRequest;
		// the 1000L factor makes the product long.
		if (System.currentTimeMillis() - lastUpdateTime > sec * 1000L) {
			return true;
		}
		return false;
	}

	public void setAdvertisingCallback(AdvertisingCallback advertisingCallback) {
		this.advertisingCallback = advertisingCallback;
	}
	
	public AdvertisingCallback getAdvertisingCallback() {
		return advertisingCallback;
	}
	
	public ClientAdsProvider getBanner(AdsLocationEnum location) {
		if (isWaitingBanners()) {
			return null;
		}
		ClientAdsProvider clientAdsProvider = banners.get(location);
		if (clientAdsProvider == null) {
			return null;
		}
		// banners cannot be empty here because the location lookup succeeded, so Collections.max
		// has an element to return. The maximum follows ClientAdsProvider's natural ordering.
		List<ClientAdsProvider> otherProviders = new ArrayList<ClientAdsProvider>(banners.values());

		ClientAdsProvider vMax = Collections.max(otherProviders);

		// Reference comparison: the location's own provider is the maximum.
		if (clientAdsProvider == vMax) {
			return clientAdsProvider;

		} else if (vMax.getLocation().isVertical() && clientAdsProvider.getLocation().isVertical()) {
			return clientAdsProvider;

		} else if (clientAdsProvider.getPriority().equals(vMax.getPriority()) && clientAdsProvider.getLocation() == AdsLocationEnum.BOTTOM ) {
			return clientAdsProvider;
		
		} else if (clientAdsProvider.getPriority() > vMax.getPriority() ) {
			return clientAdsProvider;
		}
		return null;
	}

	public AtomicInteger requests() {
		return requests;
	}

	public Long getPrerollAnthologyId() {
		return anthologyId;
	}

	public void setPrerollAnthologyId(Long anthologyId) {
		this.anthologyId = anthologyId;
	}

	public boolean isShowDisableAdsButton() {
		return enableCloseButton;
	}

	public void setShowDisableAdsButton(boolean enableCloseButton) {
		this.enableCloseButton = enableCloseButton;
	}

	public void setPrerollProvider(ClientAdsProvider adsProvider) {
		this.prerollProvider = adsProvider;
	}
	
	public ClientAdsProvider getPrerollProvider() {
		return prerollProvider;
	}
	
	
	
	
	
}
