/*
 * Event with no fields of its own; it only forwards its source to AppEvent.
 */
package tv.tz.client.event.subscription;

import tv.tz.client.event.AppEvent;

public class SubscrioptionContentsChanged extends AppEvent {
    public SubscrioptionContentsChanged(Object source) {
        super(source);
    }
}
