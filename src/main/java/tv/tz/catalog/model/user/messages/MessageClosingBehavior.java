/*
 * Two closing choices that MessageModel stores in eventOnClose, which reads as CLOSABLE when
 * unset.
 */
package tv.tz.catalog.model.user.messages;

public enum MessageClosingBehavior {

	CLOSABLE, NOT_CLOSABLE;

}
