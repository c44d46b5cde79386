/*
 * Event that carries a MiniAnthologyModel and a Collection<Long> named items to listeners. Both
 * fields are final and set in the constructor.
 */
package tv.tz.client.event;

import java.util.Collection;

import tv.tz.client.anthology.MiniAnthologyModel;

public class EventBeforeDownloadRest extends AppEvent{

    private static final long serialVersionUID = -7627087489783517161L;
    
    private final MiniAnthologyModel contentDetails;
    /**
     * The collection is kept by reference, not copied, so the sender's later changes show through
     * getItems.
     */
    private final Collection<Long> items;

    public EventBeforeDownloadRest(Object source, MiniAnthologyModel contentDetails, Collection<Long> items) {
        super(source);
        this.contentDetails =contentDetails;
        this.items = items;
    }

    public MiniAnthologyModel getContentDetails() {
        return contentDetails;
    }

    public Collection<Long> getItems() {
        return items;
    }
    
}
