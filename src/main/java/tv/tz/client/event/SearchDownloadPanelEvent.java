/*
 * Immutable event holding the search text exactly as typed; nothing here trims it or changes its
 * case.
 */
package tv.tz.client.event;

/**
 * Carries the text typed into the downloads panel search.
 */
public class SearchDownloadPanelEvent extends AppEvent {

	private static final long serialVersionUID = -8738681121152269347L;

	private final String value;

	public SearchDownloadPanelEvent(Object source, String value) {
		super(source);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
