/*
 * Callback for each dispatched event; it runs on the dispatcher's worker thread unless the
 * listener is chosen for the view thread.
 */
package tv.tz.client.event;

import java.util.EventListener;

public interface AppEventListener extends EventListener
{
	public void handleAppEvent (AppEvent event);
}
