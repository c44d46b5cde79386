/*
 * Event with no fields of its own beyond the serial version; it only forwards its source.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;

public class TopContentListChangedEvent extends AppEvent {

    private static final long serialVersionUID = -7089765780879117997L;

    public TopContentListChangedEvent(Object source) {
        super(source);
    }

}
