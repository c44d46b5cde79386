/*
 * Event with no payload besides its source; only its arrival carries meaning.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;

public class NewsModelChangedEvent extends AppEvent {

    private static final long serialVersionUID = 2814194558984182287L;

    public NewsModelChangedEvent(Object source) {
        super(source);
    }
}
