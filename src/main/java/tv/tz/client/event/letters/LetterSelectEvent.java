/*
 * Event carrying one letter id as a boxed Long, stored by the constructor and returned by
 * getLetterId.
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;

public class LetterSelectEvent extends AppEvent {

    private Long letterId;

    public Long getLetterId() {
        return letterId;
    }

    public LetterSelectEvent(Object source, Long letterId) {
        super(source);
        this.letterId = letterId;
    }
}
