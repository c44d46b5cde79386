/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): a reply with a
 * status other than "ok", or no reply at all.
 */
package standin.catalog;

import tv.tz.catalog.server.message.Message;

public class Reply {
	/** The command gets no answer. */
	public static final Reply NONE = new Reply(null, null);

	final String status;
	final Object value;

	public Reply(String status, Object value) {
		this.status = status;
		this.value = value;
	}

	public static Reply error(Object value) {
		return new Reply(Message.RESPONSE_STATUS_ERROR, value);
	}

	public static Reply denied(Object value) {
		return new Reply(Message.RESPONSE_STATUS_DENIED, value);
	}
}
