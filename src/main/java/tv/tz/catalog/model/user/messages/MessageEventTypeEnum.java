package tv.tz.catalog.model.user.messages;

/**
 * Событие по умолчанию - открытие диалога с инфлрмацией
 * 
 */
public enum MessageEventTypeEnum {

	/**
	 * MessageModel reads a null value as OPEN_MESSAGE.
	 */
	OPEN_DOWNLOAD_WINDOW, OPEN_DOWNLOAD_FOLDER, NONE, OPEN_MESSAGE;

}
