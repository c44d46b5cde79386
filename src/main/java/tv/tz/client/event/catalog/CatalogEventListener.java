/*
 * Narrows the application-wide event stream to catalog events for one CatalogModel, then hands
 * each surviving event to the subclass hook handleCatalogEvent.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.model.catalog.CatalogModel;

public abstract class CatalogEventListener implements AppEventListener {
	private final CatalogModel catalogModel;

	public CatalogEventListener(CatalogModel catalogModel) {
		this.catalogModel = catalogModel;
	}

	// passes on only catalog events that belong to this listener's catalog model
	@Override
	public void handleAppEvent(AppEvent event) {
		// Events that are not CatalogEvents return silently, without error.
		if (!(event instanceof CatalogEvent))
			return;
		CatalogEvent catalogEvent = (CatalogEvent) event;
		// Identity comparison, not equals: an event built with a different model instance is
		// dropped even if that instance is equal.
		if (catalogEvent.getCatalogModel() != catalogModel)
			return;
		handleCatalogEvent(catalogEvent);
	}

	/**
	 * Implemented by subclasses; it runs only for events that passed both checks in
	 * handleAppEvent.
	 */
	protected abstract void handleCatalogEvent(CatalogEvent event);
}
