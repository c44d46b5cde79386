/*
 * Injectable singleton dispatcher that narrows the checkInstance hook of AbstractEventDispatcher
 * to two listener kinds.
 */
package tv.tz.client.event;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.event.catalog.CatalogEventViewListener;

@Named("eventDispatcher")
@Singleton
public class EventDispatcher extends AbstractEventDispatcher {
    
    @Override
    protected boolean checkInstance(AppEventListener l) {
        // Returns true only for AppEventViewListener or CatalogEventViewListener instances. Any
        // other listener, or null, yields false.
        if (l instanceof AppEventViewListener ||
                l instanceof CatalogEventViewListener) {
            return true;
        }
        return false;
    }
}
