/*
 * Payload-free event whose meaning lies in its type and source.
 */
package tv.tz.client.event;

public class OpenPartnerStatisticsEvent extends AppEvent {
    

    public OpenPartnerStatisticsEvent(Object source) {
        super(source);
    }

}
