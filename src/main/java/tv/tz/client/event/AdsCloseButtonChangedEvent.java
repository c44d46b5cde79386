/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class AdsCloseButtonChangedEvent extends AppEvent {
	private static final long serialVersionUID = 1574455676037683865L;

	public AdsCloseButtonChangedEvent(Object source) {
		super(source);
	}
}
