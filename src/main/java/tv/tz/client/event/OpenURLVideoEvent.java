/*
 * Immutable event pairing a URL string with the content summary it belongs to; both are fixed at
 * construction and only read afterwards.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

/**
 * Событие проигрывания plauri
 */
public class OpenURLVideoEvent extends AppEvent {

	private static final long serialVersionUID = -1885035173479758407L;

	/**
	 * Stored exactly as given, with no check or normalising, so null or empty values reach
	 * listeners unchanged.
	 */
	private final String url;

	private final MiniAnthologyModel contentInfo;

	public OpenURLVideoEvent(Object source, String url, MiniAnthologyModel contentInfo) {
		super(source);
		this.url = url;
		this.contentInfo = contentInfo;
	}

	public String getUrl() {
		return url;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}

}
