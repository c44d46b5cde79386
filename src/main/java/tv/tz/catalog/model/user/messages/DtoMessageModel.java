/*
 * Serializable message with a boxed id, two strings, an enum type and a primitive time that
 * defaults to 0.
 */
package tv.tz.catalog.model.user.messages;

import java.io.Serializable;

/**
 * Wire form of a MessageModel; time is epoch milliseconds.
 */
public class DtoMessageModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String message;
	/**
	 * Enum values serialize by name, so a constant missing on the reading side makes
	 * deserialization fail.
	 */
	private MessageTypeEnum messageType;
	/**
	 * Primitive, so it is 0 when never set, e.g. for a message built without setTime.
	 */
	private long time;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public MessageTypeEnum getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageTypeEnum messageType) {
		this.messageType = messageType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
