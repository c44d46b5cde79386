/*
 * Notified through compleated() when the preroll ends, is skipped, or fails.
 */
package tv.tz.client.advertising;

public interface AdvertisingCallback {
	void compleated();
}
