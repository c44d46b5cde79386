/*
 * Event carrying two independent boolean selections, chosenRead and chosenNotRead, set by the
 * constructor and exposed through getters.
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;

public class LetterFiltersChanged extends AppEvent {

    private boolean chosenRead;
    private boolean chosenNotRead;

    public boolean isChosenRead() {
        return chosenRead;
    }
    public boolean isChosenNotRead() {
        return chosenNotRead;
    }

    /**
     * Both flags may be true or both false at once; nothing here rejects either combination.
     */
    public LetterFiltersChanged(Object source, boolean chosenRead,
            boolean chosenNotRead) {
        super(source);
        this.chosenRead = chosenRead;
        this.chosenNotRead = chosenNotRead;
    }
}
