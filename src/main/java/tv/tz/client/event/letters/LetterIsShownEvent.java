/*
 * Event carrying one letter id as a boxed Long, set once in the constructor and read through
 * getIdLetter, which may return null if null was passed.
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;

public class LetterIsShownEvent extends AppEvent {

    private static final long serialVersionUID = -2376284439082996730L;

    private Long idLetter;

    public Long getIdLetter() {
        return idLetter;
    }

    public LetterIsShownEvent(Object source, Long idLetter) {
        super(source);
        this.idLetter = idLetter;
    }
}
