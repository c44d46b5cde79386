/*
 * Payload-free event, so only its type and source reach listeners.
 */
package tv.tz.client.event;

public class MainMenuClickCurrentEvent  extends AppEvent {
    
    private static final long serialVersionUID = -5518129214096438174L;

    public MainMenuClickCurrentEvent(Object source) {
        super(source);
    }


}
