package tv.tz.client.event.catalog;

import tv.tz.client.event.AppEvent;

/**
 * event on state of Upnp Media Server changed
 * 
 *
 */
public class UpnpMediaServerStateChangedEvent extends AppEvent {
	/**
	 * An AppEvent, not a CatalogEvent, so catalog listeners never receive it.
	 */
	private static final long serialVersionUID = -4200533992781854493L;

	public UpnpMediaServerStateChangedEvent(Object source) {
		super(source);
	}
}
