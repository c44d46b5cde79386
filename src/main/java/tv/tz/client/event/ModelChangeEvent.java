/*
 * Payload-free event whose meaning lies in its type and source.
 */
package tv.tz.client.event;

public class ModelChangeEvent extends AppEvent {
    
    private static final long serialVersionUID = 3270341130495225788L;
    public ModelChangeEvent(Object source) {
        super(source);
    }

}
