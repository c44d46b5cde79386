/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class CloseToTrayEvent extends AppEvent {
	private static final long serialVersionUID = -8873182744828199988L;

	public CloseToTrayEvent(Object source) {
		super(source);
	}
}
