/*
 * Carries only its source object and no data of its own.
 */
package tv.tz.client.event;

public class SendUserStatisticsEvent extends AppEvent {

	public SendUserStatisticsEvent(Object source) {
		super(source);
	}

}
