/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class AdvModelChangedEvent extends AppEvent {
	private static final long serialVersionUID = -4355876283291216043L;

	public AdvModelChangedEvent(Object source) {
		super(source);
	}
}
