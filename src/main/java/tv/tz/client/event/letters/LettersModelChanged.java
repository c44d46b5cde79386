/*
 * Event with no payload other than its source; its arrival is the only signal it carries.
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;

public class LettersModelChanged extends AppEvent {

    private static final long serialVersionUID = 9107694021810464013L;

    public LettersModelChanged(Object source) {
        super(source);
    }
}
