/*
 * MessageEvent subtype with no fields of its own. The MessageModel and source go straight to the
 * parent constructor.
 */
package tv.tz.client.event;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.event.catalog.MessageEvent;

public class NextMessageEvent  extends MessageEvent {
    
    private static final long serialVersionUID = -5727443145372710558L;

    public NextMessageEvent(Object source,MessageModel message) {
        super(source, message);
    }

}
