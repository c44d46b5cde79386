/*
 * Builds client chat room models from the server's room DTOs, making one new model per call with
 * its cap and delay taken from the two class constants.
 */
package tv.tz.client.persistance;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.DtoChatRoom;
import tv.tz.client.model.ChatRoomModel;

/**
 * Turns the chat rooms the server lists into client room models.
 */
@Named
@Singleton
public class ChatRoomFactory {

	/**
	 * Answers kept per room; older ones are dropped.
	 */
	static final long MAX_AMOUNT_ANSWERS = 100;

	/**
	 * Milliseconds between leaving the chat screen and leaving the room.
	 */
	static final long TIME_LEAVING_ROOM = 60 * 1000;

	/**
	 * Copies id, name, content type, user count and users; the room has no answers yet.
	 */
	public ChatRoomModel createModel(DtoChatRoom dto) {
		// Both limits are fixed when the model is made, so every room from this factory gets the
		// same cap and delay.
		ChatRoomModel model = new ChatRoomModel(MAX_AMOUNT_ANSWERS, TIME_LEAVING_ROOM);
		model.setChatRoomId(dto.getChatRoomId());
		model.setChatRoomName(dto.getChatRoomName());
		model.setContentType(dto.getContentType());
		model.setUserCount(dto.getUserCount());
		model.setUsers(dto.getChatUserList());
		return model;
	}
}
