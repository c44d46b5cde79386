/*
 * Event that carries one RawData object, named contentDetails, from sender to listeners. The final
 * reference is set in the constructor and returned unchanged.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.RawData;

public class NewContentEvent extends AppEvent {
    
    private static final long serialVersionUID = 646879980567193841L;
    
    private final RawData contentDetails;

    public NewContentEvent(Object source, RawData contentDetails) {
        super(source);
        this.contentDetails = contentDetails;
    }
    
    public RawData getContentDetails() {
        return contentDetails;
    }

}
