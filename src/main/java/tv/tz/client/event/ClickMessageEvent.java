/*
 * A MessageEvent subtype with no extra data; its class lets listeners subscribe to it separately.
 */
package tv.tz.client.event;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.event.catalog.MessageEvent;

public class ClickMessageEvent extends MessageEvent {
	
	private static final long serialVersionUID = -6729444531334345467L;

	public ClickMessageEvent(Object source, MessageModel message) {
		super(source, message);
	}

}
