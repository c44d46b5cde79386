/*
 * Event carrying a category item id and an int limit; both fields are final, so the values stay as
 * constructed.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;

public class ContentSetSelectedEvent extends AppEvent {

    private static final long serialVersionUID = 2814194558984182287L;

    private final Long categoryItemId;
    /**
     * A primitive int, so it cannot be null; zero or negative values pass through unchecked.
     */
    private final int limit;

    public ContentSetSelectedEvent(Object source, Long categoryItemId, int limit) {
        super(source);
        this.categoryItemId = categoryItemId;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public Long getCategoryItemId() {
        return categoryItemId;
    }
}
