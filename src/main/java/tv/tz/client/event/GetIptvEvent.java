/*
 * Payload-free event, so listeners act on its type and source alone.
 */
package tv.tz.client.event;

public class GetIptvEvent extends AppEvent {

    public GetIptvEvent(Object source) {
        super(source);
    }

}
