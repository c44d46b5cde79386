/*
 * Base of every dispatched event; it adds nothing to EventObject, whose constructor rejects a null
 * source.
 */
package tv.tz.client.event;

import java.util.EventObject;

public class AppEvent extends EventObject {

	private static final long serialVersionUID = 5192902389049179995L;

	public AppEvent(Object source) {
		super(source);
	}
}
