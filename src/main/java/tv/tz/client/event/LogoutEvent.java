/*
 * Payload-free event whose meaning lies in its type and source.
 */
package tv.tz.client.event;

public class LogoutEvent extends AppEvent {
    
    private static final long serialVersionUID = -5529081870869699467L;

    public LogoutEvent(Object source) {
        super(source);
    }

}
