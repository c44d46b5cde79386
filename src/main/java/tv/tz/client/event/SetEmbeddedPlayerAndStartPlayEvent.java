/*
 * Immutable event that carries only the URL; switching the player and starting playback are done
 * by whoever handles the event.
 */
package tv.tz.client.event;

/**
 * Makes the embedded player the default and plays the given URL with it.
 */
public class SetEmbeddedPlayerAndStartPlayEvent extends AppEvent {

	private static final long serialVersionUID = -5400666402170143951L;

	private final String url;

	public SetEmbeddedPlayerAndStartPlayEvent(Object source, String url) {
		super(source);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
