/*
 * Immutable event holding the URL to play once a player has been chosen.
 */
package tv.tz.client.event;

/**
 * Asks to show the player selection dialog for the given URL.
 */
public class ShowPlayerSelectDialogEvent extends AppEvent {

	private static final long serialVersionUID = -1228320887535867595L;

	private final String url;

	public ShowPlayerSelectDialogEvent(Object source, String url) {
		super(source);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
