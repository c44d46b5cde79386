/*
 * Parse error whose text includes the rejected message's toString; the error offset is always 0.
 */
package tv.tz.torrent.protocol.message;

import java.text.ParseException;

public class MessageValidationException extends ParseException{

	static final long serialVersionUID = -1;

	public MessageValidationException(PeerMessage m) {
		super("Message " + m + " is not valid!", 0);
	}

}
