/*
 * RuntimeException with a message-only form and a message-and-cause form.
 */
package tv.tz.catalog.server;

/**
 * Unchecked error of the catalog protocol: thrown undeclared and sent back as a reply value.
 */
public class ServerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServerException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, so its stack trace is printed along with this one.
	 */
	public ServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
