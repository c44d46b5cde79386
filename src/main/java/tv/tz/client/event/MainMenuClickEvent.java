/*
 * Event that carries one MainMenuItem, final and set in the constructor. The getter returns that
 * reference, which is null if null was passed.
 */
package tv.tz.client.event;

import tv.tz.client.view.MainMenuItem;

public class MainMenuClickEvent  extends AppEvent {
    
    private static final long serialVersionUID = 1674340411143118894L;
    
    private final MainMenuItem mainMenuItem;

    public MainMenuClickEvent(Object source, MainMenuItem mainMenuItem) {
        super(source);
        this.mainMenuItem = mainMenuItem;
    }
    
    public MainMenuItem getMainMenuItem() {
        return mainMenuItem;
    }

}
