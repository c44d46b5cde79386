/*
 * Contract for registering listeners against an object kind and for firing events to them.
 */
package tv.tzf.anthology.event;

import tv.tzf.anthology.AnthologyObjectEnum;

public interface AnthologyEventDispatcher {

    @SuppressWarnings("rawtypes")
    public void addListener(AnthologyObjectEnum object, AnthologyEventListener listener);

    @SuppressWarnings("rawtypes")
    public void fireEvent(AnthologyEvent event);

}
