/*
 * Checked exception of the client; the second constructor keeps the underlying failure as its
 * cause, so it shows in the stack trace.
 */
package tv.tz.client;

/**
 * A checked failure inside the client, with a message and optionally its cause.
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = -3212964017885417583L;

	public ClientException(String message) {
		super(message);
	}

	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}

}
