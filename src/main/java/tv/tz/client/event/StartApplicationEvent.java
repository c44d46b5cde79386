/*
 * Signal-only event; nothing but the source object travels with it.
 */
package tv.tz.client.event;

public class StartApplicationEvent extends AppEvent {

	private static final long serialVersionUID = -5770527585690395776L;

	public StartApplicationEvent(Object source) {
		super(source);
	}

}
