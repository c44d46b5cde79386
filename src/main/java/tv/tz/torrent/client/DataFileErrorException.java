/*
 * Checked exception with the four usual constructor forms: no arguments, a message, a cause, or a
 * message with a cause.
 */
package tv.tz.torrent.client;

public class DataFileErrorException extends Exception {
	private static final long serialVersionUID = 3558445344610991964L;

	public DataFileErrorException() {}

	public DataFileErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataFileErrorException(String message) {
		super(message);
	}

	public DataFileErrorException(Throwable cause) {
		super(cause);
	}
}
