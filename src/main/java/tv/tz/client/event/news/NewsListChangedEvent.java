/*
 * Event carrying one boolean named news, set by the constructor and read back through isNews.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;

public class NewsListChangedEvent extends AppEvent {

    private static final long serialVersionUID = -3258490740329632637L;

    private boolean news;

    public NewsListChangedEvent(Object source, boolean news) {
        super(source);
        this.news = news;
    }

    public boolean isNews() {
        return news;
    }
}
