/*
 * Marker interface; by default the dispatcher calls its implementers on the Swing event thread.
 */
package tv.tz.client.event;

public interface AppEventViewListener extends AppEventListener {
}
