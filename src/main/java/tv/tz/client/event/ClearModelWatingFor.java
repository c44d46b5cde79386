/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class ClearModelWatingFor extends AppEvent {
	private static final long serialVersionUID = 4085392725197579486L;

	public ClearModelWatingFor(Object source) {
		super(source);
	}
}
