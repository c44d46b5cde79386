/*
 * Holds a single latest message and hands it out only after a quiet period of over one second.
 */
package tv.tz.client;

import tv.tz.catalog.model.user.messages.MessageModel;

public class MessagePack {
	
	private long lastUpdate;
	private MessageModel message;

	/**
	 * Returns the message and clears it only if more than 1000 ms have passed since the last
	 * addMessage. After an add at t=0, a poll at 500 ms gives null, a poll at 1200 ms gives the
	 * message, and the next poll gives null.
	 */
	public MessageModel poll() {
		synchronized (this) {
			if (System.currentTimeMillis() - lastUpdate > 1000) {
				MessageModel tmp = message;
				message = null;
				return tmp;
			} else return null;
		}
	}

	public void addMessage(MessageModel message) {
		synchronized (this) {
			this.message = message;
			this.lastUpdate = System.currentTimeMillis();
		}
		
	}
}
