/*
 * Immutable event holding the message text only; the event does not name the room.
 */
package tv.tz.client.event.chat;

import tv.tz.client.event.AppEvent;

/**
 * Carries the text of a new message for the current chat room.
 */
public class SendNewAnswerEvent extends AppEvent {

	private static final long serialVersionUID = 950521141494289803L;

	private final String message;

	public SendNewAnswerEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
