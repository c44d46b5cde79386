/*
 * Immutable event carrying the id of the room to leave as a Long wrapper, so the id can be null.
 */
package tv.tz.client.event.chat;

import tv.tz.client.event.AppEvent;

/**
 * Asks to leave the chat room with the given id.
 */
public class GoOutFromChatRoom extends AppEvent {

	private static final long serialVersionUID = 5167461299025127992L;

	private final Long roomId;

	public GoOutFromChatRoom(Object source, Long roomId) {
		super(source);
		this.roomId = roomId;
	}

	public Long getRoomId() {
		return roomId;
	}

}
