/*
 * Holds the announce event enum, which maps each event to its lower-case HTTP name and its UDP id.
 */
package tv.tz.torrent.common.protocol;

/**
 * Messages of the HTTP and UDP tracker protocols.
 */
public abstract class TrackerMessage {

	/**
	 * An announce request to a tracker.
	 */
	public interface AnnounceRequestMessage {

		/**
		 * The event an announce reports, with its HTTP name and its UDP id.
		 */
		enum RequestEvent {
			/**
			 * The ids are the UDP event numbers; e.g. STARTED gives "started" over HTTP and 2 over
			 * UDP.
			 */
			NONE(0), COMPLETED(1), STARTED(2), STOPPED(3);

			private final int id;

			RequestEvent(int id) {
				this.id = id;
			}

			/** The value of the HTTP "event" parameter. */
			public String getEventName() {
				return name().toLowerCase();
			}

			/** The event field of a UDP announce. */
			public int getId() {
				return id;
			}
		}
	}
}
