/*
 * Event that carries a ContentFilter from the sender to listeners. The same reference passed in is
 * returned, so later changes to that filter object are visible through the event.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.model.ContentFilter;

public class DownloadsFilterChanged extends AppEvent {
    
    private static final long serialVersionUID = -1353530365587572949L;
    
    private ContentFilter contentFilter;

    public DownloadsFilterChanged(Object source, ContentFilter contentFilter) {
        super(source);
        this.contentFilter = contentFilter;
    }
    
    public ContentFilter getContentFilter() {
        return contentFilter;
    }

}
