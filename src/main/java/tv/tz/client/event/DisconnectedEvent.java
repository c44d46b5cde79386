/*
 * Event that holds a CatalogSession reference, either given at construction or set later. That
 * session is the only mutable state in the event.
 */
package tv.tz.client.event;

import tv.tz.client.CatalogSession;

public class DisconnectedEvent extends AppEvent {
    
    private static final long serialVersionUID = -4594548728194463960L;
    
    /**
     * setClientSession and setIoSession both write this same field, so whichever runs last decides
     * the value.
     */
    private CatalogSession clientSession;
    
    public CatalogSession getClientSession() {
        return clientSession;
    }
    
    public void setClientSession(CatalogSession clientSession) {
        this.clientSession = clientSession;
    }
    
    public void setIoSession(CatalogSession ioSession) {
        this.clientSession = ioSession;
    }
    
    public DisconnectedEvent(Object source, CatalogSession clientSession) {
        super(source);
        this.clientSession = clientSession;
    }

    /**
     * Leaves clientSession null until one of the setters is called.
     */
    public DisconnectedEvent(Object source) {
        super(source);
    }

}
