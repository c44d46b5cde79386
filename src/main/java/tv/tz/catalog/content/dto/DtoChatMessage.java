/*
 * Serializable chat message; the three-argument constructor is the only one, so messageId and user
 * start null until they are set.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import tv.tz.catalog.model.registration.DtoUser;

/**
 * Message of a chat room. The client sends room, time and text; the server adds messageId and
 * the author.
 */
public class DtoChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * chatRoomId and messageId are boxed and may be null; time is a primitive and keeps the
	 * constructor's value until setTime changes it.
	 */
	private Long chatRoomId;
	private Long messageId;
	private long time;
	private String message;
	private DtoUser user;

	public DtoChatMessage(Long chatRoomId, long time, String message) {
		this.chatRoomId = chatRoomId;
		this.time = time;
		this.message = message;
	}

	public Long getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(Long chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DtoUser getUser() {
		return user;
	}

	public void setUser(DtoUser user) {
		this.user = user;
	}
}
