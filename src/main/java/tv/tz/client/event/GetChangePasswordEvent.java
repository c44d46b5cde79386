/*
 * Immutable event that passes the source to AppEvent and keeps the answer text exactly as
 * received.
 */
package tv.tz.client.event;

/**
 * Carries the server's answer to a password change.
 */
public class GetChangePasswordEvent extends AppEvent {

	private static final long serialVersionUID = 8390539026135319669L;

	private final String answer;

	public GetChangePasswordEvent(Object source, String answer) {
		super(source);
		this.answer = answer;
	}

	public String getAnswer() {
		return answer;
	}

}
