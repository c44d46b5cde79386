/*
 * Thin subclass of MessageEvent that adds no state; it passes the source and message up unchanged.
 */
package tv.tz.client.event;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.event.catalog.MessageEvent;

public class ShowMessageEvent extends MessageEvent {

	private static final long serialVersionUID = -6729444531334345467L;

	public ShowMessageEvent(Object source, MessageModel message) {
		super(source, message);
	}

}
