/*
 * Event carrying one RawData object, set in the constructor and only read afterwards through
 * getRawData.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.RawData;

public class SearchListAnthologyEvent extends AppEvent {

	private static final long serialVersionUID = -2258272678867055863L;

	private RawData rawData;

	public SearchListAnthologyEvent(Object source, RawData rawData) {
		super(source);
		this.rawData = rawData;
	}

	public RawData getRawData() {
		return rawData;
	}

}
