/*
 * Signals a request for ads, with one final flag, withTimeout, that handlers read through
 * isWithTimeout.
 */
package tv.tz.client.event;

public class AdsRequestEvent extends AppEvent {
	private static final long serialVersionUID = -6911450660500303592L;
	private final boolean withTimeout;

	public AdsRequestEvent(Object source, final boolean withTimeout) {
		super(source);
		this.withTimeout = withTimeout;
	}

	public boolean isWithTimeout() {
		return withTimeout;
	}

	
}
