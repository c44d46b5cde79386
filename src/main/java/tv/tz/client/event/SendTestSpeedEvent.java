/*
 * Payload-free event; listeners react to its type alone.
 */
package tv.tz.client.event;

public class SendTestSpeedEvent extends AppEvent {

	private static final long serialVersionUID = -3509988075371112194L;

	public SendTestSpeedEvent(Object source) {
		super(source);
	}

}
