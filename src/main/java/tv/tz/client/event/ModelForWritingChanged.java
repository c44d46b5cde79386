/*
 * Payload-free event, so listeners act on its type and source alone.
 */
package tv.tz.client.event;

public class ModelForWritingChanged  extends AppEvent {

    public ModelForWritingChanged(Object source) {
        super(source);
    }
}
