/*
 * Signal-only event with no payload beyond the source passed to AppEvent.
 */
package tv.tz.client.event;

public class SetChatScrollBarEvent extends AppEvent {

	private static final long serialVersionUID = 670280556555274311L;

	public SetChatScrollBarEvent(Object source) {
		super(source);
	}

}
