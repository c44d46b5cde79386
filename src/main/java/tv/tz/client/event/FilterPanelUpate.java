/*
 * Payload-free event, so only its type and source reach listeners.
 */
package tv.tz.client.event;

public class FilterPanelUpate extends AppEvent {
    
    private static final long serialVersionUID = -5992787256539091463L;
    
    public FilterPanelUpate(Object source) {
        super(source);
    }
}
