/*
 * Event carrying one LetterTypeEnum value, stored by the constructor and returned to receivers
 * through getLettersCategory.
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;
import tv.tz.client.persistance.messages.LetterTypeEnum;

public class LettersCategorySelectEvent extends AppEvent {

    private static final long serialVersionUID = 5876048645646076402L;

    /**
     * Null is accepted and passed through, since the constructor does not check it.
     */
    private LetterTypeEnum lettersCategory;

    public LetterTypeEnum getLettersCategory() {
        return lettersCategory;
    }

    public LettersCategorySelectEvent(Object source,
            LetterTypeEnum lettersCategory) {
        super(source);
        this.lettersCategory = lettersCategory;
    }
}
