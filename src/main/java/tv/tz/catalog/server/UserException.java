package tv.tz.catalog.server;

/**
 * User created Server error. User is not allowed to perform operation.
 * 
 */
public class UserException extends ServerException {
	private static final long serialVersionUID = -3717035717933578864L;

	/**
	 * Carries only a message; there is no constructor taking a cause.
	 */
	public UserException(String message) {
		super(message);
	}

}
