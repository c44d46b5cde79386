/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class CancelPlayEvent extends AppEvent {
	private static final long serialVersionUID = -1676908915373278208L;

	public CancelPlayEvent(Object source) {
		super(source);
	}

}
