/*
 * Event with no fields of its own, so listeners react to its type and source only.
 */
package tv.tz.client.event;

public class MoveContentsToCollectionEvent  extends AppEvent {
    
    private static final long serialVersionUID = -2304570219285037862L;

    public MoveContentsToCollectionEvent(Object source) {
        super(source);
    }

}
