/*
 * Event that carries an Item and a MiniAnthologyModel to listeners. Both fields are final and set
 * only in the constructor.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tzf.anthology.data.Item;

public class GetAllThumbsEvent extends AppEvent {
    
    private static final long serialVersionUID = 8262252611746207472L;
    
    private final MiniAnthologyModel contentDetails;
    
    private final Item item;
    
    /**
     * Takes the Item before the MiniAnthologyModel. The two have different types, so a call with
     * the arguments swapped fails to compile rather than mixing them up.
     */
    public GetAllThumbsEvent(Object source, Item item, MiniAnthologyModel contentDetails) {
        super(source);
        this.item = item;
        this.contentDetails = contentDetails;
    }
    
    public Item getItem() {
        return item;
    }
    
    public MiniAnthologyModel getContentDetails() {
        return contentDetails;
    }
    
}
