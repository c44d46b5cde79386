/*
 * Immutable event that keeps the message exactly as constructed; nothing here checks it for null
 * or emptiness.
 */
package tv.tz.client.event;

/**
 * Carries the server's answer to a password recovery request.
 */
public class GetRecoveryPasswordEvent extends AppEvent {

	private static final long serialVersionUID = -2219724388333390735L;

	private final String message;

	public GetRecoveryPasswordEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
