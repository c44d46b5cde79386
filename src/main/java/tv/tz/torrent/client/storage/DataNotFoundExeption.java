/*
 * An IOException subtype whose four constructors pass the message and cause straight to
 * IOException, so callers can catch it separately from other I/O errors.
 */
package tv.tz.torrent.client.storage;

import java.io.IOException;

public class DataNotFoundExeption  extends IOException{

	private static final long serialVersionUID = -7348318059410358678L;

	public DataNotFoundExeption() {
	}

	public DataNotFoundExeption(String message, Throwable cause) {
		super(message, cause);
	}

	public DataNotFoundExeption(String message) {
		super(message);
	}

	public DataNotFoundExeption(Throwable cause) {
		super(cause);
	}

	
	
}
