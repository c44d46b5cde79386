/*
 * Event carrying a direction flag named next and an int count, both set in the constructor and
 * read through getters.
 */
package tv.tz.client.event.subscription;

import tv.tz.client.event.AppEvent;

public class SubscriptionsPagerClickEvent extends AppEvent {
    private static final long serialVersionUID = -4172270411511624692L;
    
    private final boolean next;
    /**
     * Unlike next, count is not final, yet nothing in this class assigns it after construction.
     */
    private int count;

    public SubscriptionsPagerClickEvent(Object source, boolean next, int count) {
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
