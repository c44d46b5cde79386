package tv.tz.torrent.bcodec;

import java.io.IOException;

/**
 * BEncoding validation exception.
 *
 */
public class InvalidBEncodingException extends IOException {

	/**
	 * Fixed value keeps serialized instances readable across changes to the class.
	 */
	private static final long serialVersionUID = 5653200286169472689L;

	/**
	 * Build a new BE validation exception, with the given message.
	 *
	 * @param s
	 *            Message for the exception.
	 */
	public InvalidBEncodingException(String s) {
		super(s);
	}
}
