/*
 * Checked exception of the storage package that carries only a message and no cause.
 */
package tv.tz.catalog.server.storage;

/**
 * Error of a file store, e.g. an image that has no hash to be stored under.
 */
public class StorageException extends Exception {
	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}
}
