/*
 * Event carrying a list of content ids, stored by the constructor and returned by getContentsId.
 */
package tv.tz.client.event.subscription;

import java.util.List;

import tv.tz.client.event.AppEvent;

public class DeleteSubscriptionContentEvent extends AppEvent {

    private static final long serialVersionUID = -5602636700474420767L;

    private List<Long> contentsId;

    public DeleteSubscriptionContentEvent(Object source, List<Long> contentsId) {
        super(source);
        // The same list object is kept rather than copied, so the sender and every receiver share
        // it.
        this.contentsId = contentsId;
    }

    public List<Long> getContentsId() {
        return contentsId;
    }
}
