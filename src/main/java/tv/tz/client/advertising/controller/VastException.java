/*
 * Exception raised for unusable VAST data; carries the AdsStatParam that AdsController sends in
 * its AdsClickEvent.
 */
package tv.tz.client.advertising.controller;

import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.ClientException;

public class VastException extends ClientException {

	private static final long serialVersionUID = 2689101007845204668L;
	private final AdsStatParam statParam;

	public VastException(AdsStatParam statParam, String text) {
		super(text);
		this.statParam = statParam;
	}

	public AdsStatParam getStatParam() {
		return statParam;
	}
}
