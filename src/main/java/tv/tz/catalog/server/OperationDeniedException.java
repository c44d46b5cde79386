package tv.tz.catalog.server;

/**
 * User is not allowed to perform operation.
 * 
 */
public class OperationDeniedException extends Exception {
	private static final long serialVersionUID = -9106893446779098768L;

	/**
	 * A checked exception, so every caller must catch or declare it.
	 */
	public OperationDeniedException(String message) {
		super(message);
	}

}
