/*
 * Event carrying one count as a boxed Long, stored by the constructor and returned unchanged by
 * getNotReadLetters.
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;

public class LetterButtonNeedsUpdate extends AppEvent {

    private static final long serialVersionUID = -7842895520885638211L;

    /**
     * Because it is boxed, it may be null, and unboxing it in a receiver would then throw.
     */
    private Long notReadLetters;

    public Long getNotReadLetters() {
        return notReadLetters;
    }

    public LetterButtonNeedsUpdate(Object source, Long notReadLetters) {
        super(source);
        this.notReadLetters = notReadLetters;
    }
}
