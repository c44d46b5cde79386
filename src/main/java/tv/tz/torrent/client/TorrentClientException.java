/*
 * Checked exception with the four usual constructor forms: no arguments, a message, a cause, or a
 * message with a cause.
 */
package tv.tz.torrent.client;

public class TorrentClientException extends Exception {
	private static final long serialVersionUID = -6613964983014993329L;

	public TorrentClientException() { }

	public TorrentClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public TorrentClientException(String message) {
		super(message);
	}

	public TorrentClientException(Throwable cause) {
		super(cause);
	}
}
