/*
 * Event that carries one final boolean, selected, fixed at construction. As a primitive it always
 * holds true or false, never null.
 */
package tv.tz.client.event;

public class MailSubscriptionChangedEvent  extends AppEvent {
    
    private static final long serialVersionUID = 8756070471953712832L;
    
    private final boolean selected;

    public MailSubscriptionChangedEvent(final Object source, boolean selected) {
        super(source);
        this.selected = selected;
    }
    
    public boolean isSelected() {
        return selected;
    }

}
