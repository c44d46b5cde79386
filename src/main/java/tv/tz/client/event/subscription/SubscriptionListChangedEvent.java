/*
 * Event with no fields of its own; it only forwards its source.
 */
package tv.tz.client.event.subscription;

import tv.tz.client.event.AppEvent;

public class SubscriptionListChangedEvent extends AppEvent {

    public SubscriptionListChangedEvent(Object source) {
        super(source);
    }

}
