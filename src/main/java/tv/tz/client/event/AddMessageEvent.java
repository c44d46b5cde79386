/*
 * A MessageEvent subtype with no extra data; dispatch is keyed by class, so listeners can
 * subscribe to it on its own.
 */
package tv.tz.client.event;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.event.catalog.MessageEvent;

public class AddMessageEvent extends MessageEvent {
	private static final long serialVersionUID = -2776411189751675181L;
	
	public AddMessageEvent(Object source, MessageModel	 message) {
		super(source, message);
	}

}
