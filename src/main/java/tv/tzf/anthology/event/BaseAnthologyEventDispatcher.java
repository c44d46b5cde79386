/*
 * Keeps listeners grouped by object kind in a multi-value map. When an event fires, it calls each
 * listener registered under the kind named in the event's command. An exception in one listener is
 * logged and does not stop the others.
 */
package tv.tzf.anthology.event;

import java.util.Collection;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tzf.anthology.AnthologyObjectEnum;

@Named
@Singleton
public class BaseAnthologyEventDispatcher implements AnthologyEventDispatcher {
    
    private static final Logger log = LoggerFactory.getLogger(BaseAnthologyEventDispatcher.class);

    /**
     * This map is shared by all users of the singleton. A listener is called only if it was
     * registered before the event of its kind fired.
     */
    @SuppressWarnings("rawtypes")
    private MultiValueHashMap<AnthologyObjectEnum, AnthologyEventListener> listeners = new MultiValueHashMap<AnthologyObjectEnum, AnthologyEventListener>();

    @SuppressWarnings("rawtypes")
    @Override
    public void addListener(AnthologyObjectEnum object, AnthologyEventListener listener) {
        listeners.put(object, listener);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void fireEvent(AnthologyEvent event) {
        // The event must carry a command, because the lookup key comes from it.
        Collection<AnthologyEventListener> collection = listeners.values(event.getCommand().getObjectEnum());
        for (AnthologyEventListener listener : collection) {
            try {
                listener.handleEvent(event);
            } catch (Throwable t) {
                log.warn("Error on handle event: " + event, t);
            }
        }
    }

}
