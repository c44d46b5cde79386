/*
 * Extends NewSubscriptionEvent with a final subscription Item. The RawData goes to the parent
 * constructor and is read through the inherited getRawData.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.RawData;
import tv.tzf.anthology.data.Item;

public class EditSubscriptionEvent extends NewSubscriptionEvent {
    
    private static final long serialVersionUID = 1L;
    
    private final Item subscription;
    
    public EditSubscriptionEvent(Object source, RawData rawData, Item subscription) {
        super(source, rawData);
        this.subscription = subscription;
    }
    
    public Item getSubscription() {
        return subscription;
    }

}
