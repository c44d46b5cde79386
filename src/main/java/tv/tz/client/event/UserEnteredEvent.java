/*
 * Carries no data beyond its source, so listeners react to its type alone.
 */
package tv.tz.client.event;

public class UserEnteredEvent extends AppEvent {
	private static final long serialVersionUID = -3957367634982959080L;

	public UserEnteredEvent(Object source) {
		super(source);
	}
}
