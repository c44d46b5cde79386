/*
 * Event that carries an anthology id and a subscription Item. Both fields are final and fixed at
 * construction.
 */
package tv.tz.client.event;

import tv.tzf.anthology.data.Item;

public class DeleteSubscriptionEvent extends AppEvent {
    
    private static final long serialVersionUID = 1250787067179075758L;
    
    /**
     * The id is a primitive long, so it is never null, unlike the Item reference, which stays null
     * if null is passed.
     */
    private final long anthologyId;
    
    private final Item subscription;
    
    public DeleteSubscriptionEvent(Object source, long anthologyId, Item subscription) {
        super(source);
        this.anthologyId = anthologyId;
        this.subscription = subscription;
    }
    
    public long getAnthologyId() {
        return anthologyId;
    }
    
    public Item getSubscription() {
        return subscription;
    }
}
