/*
 * Event with no fields of its own; it only forwards its source to AppEvent.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;

public class RecommendedContentsChanged extends AppEvent {
    public RecommendedContentsChanged(Object source) {
        super(source);
    }
}
