/*
 * Server exception with a message and optional cause, both passed unchanged to ServerException.
 */
package tv.tz.catalog.server;

public class ServerToOldException extends ServerException {
	private static final long serialVersionUID = -5466932001890158358L;

	public ServerToOldException(String message, Throwable cause) {
		super(message, cause);
	}

    public ServerToOldException(String message) {
        super(message);
	}
}
