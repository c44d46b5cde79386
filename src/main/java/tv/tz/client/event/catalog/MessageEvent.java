/*
 * Delivers a message model. It extends AppEvent directly, not CatalogEvent, so
 * CatalogEventListener ignores it.
 */
package tv.tz.client.event.catalog;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.event.AppEvent;

public class MessageEvent extends AppEvent {
	private static final long serialVersionUID = -4240778377648006080L;
	private final MessageModel message;

	public MessageEvent(Object source, MessageModel message) {
		super(source);
		this.message = message;
	}

	public MessageModel getMessage() {
		return message;
	}
}
