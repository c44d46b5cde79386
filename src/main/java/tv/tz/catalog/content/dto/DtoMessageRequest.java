/*
 * Pairs a last id with a MessageTypeEnum message type as a serializable request, with a toString
 * for log output.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

import tv.tz.catalog.model.user.messages.MessageTypeEnum;

public class DtoMessageRequest implements Serializable {

	private static final long	serialVersionUID	= -2150899120073121723L;

	private Long				lastId;

	private MessageTypeEnum		messageType;

	public Long getLastId() {
		return lastId;
	}

	/**
	 * @return the messageType
	 */
	public MessageTypeEnum getMessageType() {
		return messageType;
	}

	public void setLastId(Long lastId) {
		this.lastId = lastId;
	}

	/**
	 * @param messageType
	 *            the messageType to set
	 */
	public void setMessageType(MessageTypeEnum messageType) {
		this.messageType = messageType;
	}

	/**
	 * Output reads like DtoMessageRequest [lastId=42, messageType=X], where the enum part is the
	 * enum's toString, which by default is its constant name. Null fields print as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DtoMessageRequest [lastId=");
		builder.append(lastId);
		builder.append(", messageType=");
		builder.append(messageType);
		builder.append("]");
		return builder.toString();
	}

}
