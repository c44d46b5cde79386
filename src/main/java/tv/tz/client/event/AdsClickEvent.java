/*
 * Records an ad click: a provider id, an ad location enum and statistics parameters, all final and
 * stored as passed.
 */
package tv.tz.client.event;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.statistics.AdsStatParam;

public class AdsClickEvent extends AppEvent {
	private static final long serialVersionUID = -1784102209138575705L;
	
	/**
	 * A boxed Long that may be null; unboxing it in a handler would then throw.
	 */
	private final Long providerId;
	private final AdsLocationEnum locationEnum;
	private final AdsStatParam statParam;

	public AdsClickEvent(Object source, Long providerId, AdsLocationEnum locationEnum, AdsStatParam statParam) {
		super(source);
		this.providerId = providerId;
		this.locationEnum = locationEnum;
		this.statParam = statParam;
	}

	public Long getProviderId() {
		return providerId;
	}

	public AdsLocationEnum getLocationEnum() {
		return locationEnum;
	}

	public AdsStatParam getStatParam() {
		return statParam;
	}
	
}
