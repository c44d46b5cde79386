/*
 * Event that bundles an AdvertisingCallback with a VastInfo so that a listener receives both
 * together. Both fields are final and set in the constructor.
 */
package tv.tz.client.event;

import tv.tz.client.advertising.AdvertisingCallback;
import tv.tz.client.advertising.controller.VastInfo;

public class OpenAdvertisingPlayerEvent extends AppEvent {
    
    private static final long serialVersionUID = 5832961677212541144L;
    
    private final AdvertisingCallback advertisingCallback;
    
    private final VastInfo vastInfo;
    
    /**
     * Neither argument is checked, so a null callback or VastInfo passes through to listeners
     * unchanged.
     */
    public OpenAdvertisingPlayerEvent(Object source, AdvertisingCallback advertisingCallback, VastInfo vastInfo) {
        super(source);
        this.advertisingCallback = advertisingCallback;
        this.vastInfo = vastInfo;
    }
    
    public AdvertisingCallback getAdvertisingCallback() {
        return advertisingCallback;
    }
    
    public VastInfo getVastInfo() {
        return vastInfo;
    }

}
