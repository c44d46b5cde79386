/*
 * Checked exception thrown by UpdateDownloader.downloadUpdateProperties; its response type tells
 * an unreachable server from one that answered wrongly, and the cause may be null.
 */
package tv.tz.boot;

/**
 * The update check could not confirm the client: carries why.
 */
public class CheckForUpdateException extends Exception {
	private static final long serialVersionUID = 1L;

	private final UpdaterResponseType responseType;

	public CheckForUpdateException(UpdaterResponseType responseType, String message, Throwable cause) {
		super(message, cause);
		this.responseType = responseType;
	}

	public UpdaterResponseType getResponseType() {
		return responseType;
	}
}
