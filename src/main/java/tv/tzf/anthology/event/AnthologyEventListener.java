/*
 * Callback that receives an event whose command carries data of type T.
 */
package tv.tzf.anthology.event;

import tv.tzf.anthology.model.Identifiable;

public interface AnthologyEventListener<T extends Identifiable> {

    public void handleEvent(AnthologyEvent<T> event);

}
