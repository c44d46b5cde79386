/*
 * Holds one user message: type, title, text, creation time, an optional payload and settings for
 * event, closing, tray display and read state. The three-argument constructor stamps time from the
 * current clock, and the six-argument one chains to it and adds event, closing behaviour and
 * payload. Static factories fix type, event and closing choices for common cases. The event and
 * closing getters fall back to OPEN_MESSAGE and CLOSABLE while those fields are null.
 */
package tv.tz.catalog.model.user.messages;

public class MessageModel {

	private Long id;

	private MessageTypeEnum messageType;

	private String title;

	private String message;

	private long time;

	/**
	 * Any payload; the two download factories pass in their last argument, and the catalog ones
	 * leave it null.
	 */
	private Object data;

	/**
	 * Событие по умолчанию - открытие диалога с инфлрмацией
	 */
	private MessageEventTypeEnum eventType;

	/**
	 * Закрывается ли сообщение пользователем
	 */
	private MessageClosingBehavior eventOnClose;

	private Long externalId;

	private boolean read;

	/**
	 * Starts false, and downloadStart is the only factory here that turns it on.
	 */
	private boolean showTrayAnyWay = false;

	/**
	 * Leaves every field at its default, so time is 0 until setTime and the event and closing
	 * getters return their fallbacks.
	 */
	public MessageModel() {

	}

	public MessageModel(final MessageTypeEnum messageType, final String title, final String message) {
		this.messageType = messageType;
		this.title = title;
		this.message = message;
		this.time = System.currentTimeMillis();
	}

	public MessageModel(final MessageTypeEnum messageType, final String title, final String message, final MessageEventTypeEnum eventType, final MessageClosingBehavior eventOnClose,
			final Object date) {
		this(messageType, title, message);
		this.eventType = eventType;
		this.eventOnClose = eventOnClose;
		this.data = date;
	}

	public MessageTypeEnum getMessageType() {
		return this.messageType;
	}

	public void setMessageType(final MessageTypeEnum messageType) {
		this.messageType = messageType;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public long getTime() {
		return this.time;
	}

	public void setTime(final long time) {
		this.time = time;
	}

	public Object getData() {
		return this.data;
	}

	public void setData(final Object data) {
		this.data = data;
	}

	/**
	 * error, info and warn set only the type, leaving event and closing null, so the getters
	 * report OPEN_MESSAGE and CLOSABLE.
	 */
	public static MessageModel error(final String title, final String message) {
		return new MessageModel(MessageTypeEnum.ERROR, title, message);
	}

	public static MessageModel info(final String title, final String message) {
		return new MessageModel(MessageTypeEnum.INFO, title, message);
	}

	public static MessageModel warn(final String title, final String message) {
		return new MessageModel(MessageTypeEnum.WARN, title, message);
	}

	public static MessageModel downloadComplite(final String title, final String message, final Object date) {
		return new MessageModel(MessageTypeEnum.INFO, title, message, MessageEventTypeEnum.OPEN_DOWNLOAD_FOLDER, MessageClosingBehavior.CLOSABLE, date);
	}

	/**
	 * Like downloadComplite but with OPEN_DOWNLOAD_WINDOW, and it also forces tray display on.
	 */
	public static MessageModel downloadStart(final String title, final String message, final Object date) {
		final MessageModel messageModel = new MessageModel(MessageTypeEnum.INFO, title, message, MessageEventTypeEnum.OPEN_DOWNLOAD_WINDOW, MessageClosingBehavior.CLOSABLE, date);
		messageModel.setShowTrayAnyWay(true);
		return messageModel;
	}

	/**
	 * The only factory here that gives NOT_CLOSABLE; it carries no payload.
	 */
	public static MessageModel catalogDisconected(final String title, final String message) {
		return new MessageModel(MessageTypeEnum.DISCONECTED, title, message, MessageEventTypeEnum.OPEN_MESSAGE, MessageClosingBehavior.NOT_CLOSABLE, null);
	}

	public static MessageModel catalogConnected(final String title, final String message) {
		return new MessageModel(MessageTypeEnum.CONNECTED, title, message, MessageEventTypeEnum.NONE, MessageClosingBehavior.CLOSABLE, null);
	}

	/**
	 * A null field reads as OPEN_MESSAGE, so this getter never returns null and setEventType(null)
	 * brings the fallback back.
	 */
	public MessageEventTypeEnum getEventType() {
		if (this.eventType == null) {
			return MessageEventTypeEnum.OPEN_MESSAGE;
		}
		return this.eventType;
	}

	public void setEventType(final MessageEventTypeEnum eventType) {
		this.eventType = eventType;
	}

	public MessageClosingBehavior getEventOnClose() {
		if (this.eventOnClose == null) {
			return MessageClosingBehavior.CLOSABLE;
		}
		return this.eventOnClose;
	}

	public void setEventOnClose(final MessageClosingBehavior eventOnClose) {
		this.eventOnClose = eventOnClose;
	}

	public Long getId() {
		return id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public Long getExternalId() {
		return this.externalId;
	}

	public boolean isRead() {
		return read;
	}

	public void setExternalId(final Long externalId) {
		this.externalId = externalId;
	}

	public void setRead(final boolean readed) {
		this.read = readed;
	}

	/**
	 * Показывать по умолчанию в трее независимо от настроек в диалоге
	 */
	public boolean isShowTrayAnyWay() {
		return showTrayAnyWay;
	}

	public void setShowTrayAnyWay(final boolean showTrayAnyWay) {
		this.showTrayAnyWay = showTrayAnyWay;
	}

}
