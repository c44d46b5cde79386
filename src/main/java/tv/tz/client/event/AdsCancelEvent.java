/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class AdsCancelEvent extends AppEvent {
	private static final long serialVersionUID = -372508783584567871L;

	public AdsCancelEvent(Object source) {
		super(source);
	}
}
