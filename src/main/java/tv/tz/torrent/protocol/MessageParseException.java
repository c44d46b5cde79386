/*
 * Checked exception carrying only a message, with no cause.
 */
package tv.tz.torrent.protocol;

/**
 * A peer message that cannot be parsed.
 */
public class MessageParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageParseException(String message) {
		super(message);
	}
}
