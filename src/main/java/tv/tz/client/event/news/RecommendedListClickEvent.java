/*
 * Event carrying a direction flag named next and an int count, both set in the constructor and
 * returned by getters.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;

public class RecommendedListClickEvent extends AppEvent{
    private static final long serialVersionUID = -4172270411511624692L;
    
    private final boolean next;
    /**
     * Unlike next, count is not final, but no method here modifies it after construction.
     */
    private int count;

    public RecommendedListClickEvent(Object source, boolean next, int count) {
        super(source);
        this.next = next;
        this.count = count;
    }

    public boolean isNext() {
        return next;
    }

    public int getCount() {
        return count;
    }
}
