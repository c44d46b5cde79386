/*
 * Event carrying a single NewsButtons value, stored by the constructor and returned unchanged by
 * getButton.
 */
package tv.tz.client.event.news;

import tv.tz.client.event.AppEvent;
import tv.tz.client.view.newspage.NewsButtons;

public class ClickMainPageItem extends AppEvent {

    private NewsButtons button;

    public ClickMainPageItem(Object source, NewsButtons button) {
        super(source);
        this.button = button;
    }

    public NewsButtons getButton() {
        return button;
    }
}
