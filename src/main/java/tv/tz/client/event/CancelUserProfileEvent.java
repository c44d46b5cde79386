/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class CancelUserProfileEvent extends AppEvent {
	private static final long serialVersionUID = 8712126922919681707L;

	public CancelUserProfileEvent(final Object source) {
		super(source);
	}

}
