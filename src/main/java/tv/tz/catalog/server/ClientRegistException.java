package tv.tz.catalog.server;

/**
 * Exception on client register on server. Generally a login and password
 * mistake.
 * 
 */
public class ClientRegistException extends ServerException {
	private static final long serialVersionUID = 293353686868599328L;

	/**
	 * Carries only a message; use the two-argument form to keep the underlying cause.
	 */
	public ClientRegistException(String message) {
		super(message);
	}

	public ClientRegistException(String message, Throwable cause) {
		super(message, cause);
	}

}
