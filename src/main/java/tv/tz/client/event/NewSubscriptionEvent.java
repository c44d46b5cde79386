/*
 * Event that carries one final RawData object. EditSubscriptionEvent builds on this class and
 * inherits its getRawData.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.RawData;

public class NewSubscriptionEvent extends AppEvent {
    
    private static final long serialVersionUID = 646879980567193841L;
    
    private final RawData rawData;

    public NewSubscriptionEvent(Object source, RawData rawData) {
        super(source);
        this.rawData = rawData;
    }
    
    public RawData getRawData() {
        return rawData;
    }

}
