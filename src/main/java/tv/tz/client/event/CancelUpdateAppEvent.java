/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class CancelUpdateAppEvent extends AppEvent {
	private static final long serialVersionUID = 3027312000212041894L;

	public CancelUpdateAppEvent(Object source) {
		super(source);
	}
}
