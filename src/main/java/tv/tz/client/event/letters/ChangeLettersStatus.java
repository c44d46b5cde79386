/*
 * Event carrying a single isRead flag, set in the constructor and returned by isRead().
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;

public class ChangeLettersStatus extends AppEvent {

    private boolean isRead;

    public boolean isRead() {
        return isRead;
    }

    public ChangeLettersStatus(Object source, boolean isRead) {
        super(source);
        this.isRead = isRead;
    }
}
