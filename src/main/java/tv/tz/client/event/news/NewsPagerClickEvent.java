/*
 * Event carrying a direction flag named next and an int count, both set in the constructor and
 * exposed by getters.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;

public class NewsPagerClickEvent extends AppEvent{

    private static final long serialVersionUID = -2504113317080282163L;

    private final boolean next;
    /**
     * Unlike next, count is not final, though nothing in this class changes it after construction.
     */
    private int count;

    public NewsPagerClickEvent(Object source, boolean next, int count) {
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
