/*
 * Event with no payload beyond its source and serial version; its arrival is the whole signal.
 */
package tv.tz.client.event.subscription;

import tv.tz.client.event.AppEvent;

public class UpdateCurrentSettingsButtonEvent extends AppEvent {

    private static final long serialVersionUID = 1902014095256680200L;

    public UpdateCurrentSettingsButtonEvent(Object source) {
        super(source);
    }
}
