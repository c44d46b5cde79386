/*
 * Event that holds a single final MainMenuItem given at construction. getMainMenuItem returns that
 * same reference without copying it.
 */
package tv.tz.client.event;

import tv.tz.client.view.MainMenuItem;

public class MainMenuSelectedEvent  extends AppEvent {
    
    private static final long serialVersionUID = 1674340411143118894L;
    
    private final MainMenuItem mainMenuItem;

    public MainMenuSelectedEvent(final Object source, MainMenuItem mainMenuItem) {
        super(source);
        this.mainMenuItem = mainMenuItem;
    }
    
    public MainMenuItem getMainMenuItem() {
        return mainMenuItem;
    }

}
