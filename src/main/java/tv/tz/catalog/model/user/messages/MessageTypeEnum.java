/*
 * Message kinds stored in MessageModel; its factories use only INFO, WARN, ERROR, DISCONECTED and
 * CONNECTED.
 */
package tv.tz.catalog.model.user.messages;

public enum MessageTypeEnum {

	INFO, WARN, ERROR, DISCONECTED, CONNECTED, FOR_ALL_CLIENTS, FOR_ALL_USERS;

}
