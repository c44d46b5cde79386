/*
 * Payload-free event, so listeners act on its type and source alone.
 */
package tv.tz.client.event;

public class MainFrameVisibleEvent extends AppEvent {
    
    private static final long serialVersionUID = -7879205813338222963L;
    
    
    public MainFrameVisibleEvent(Object source) {
        super(source);
    }
}
