/*
 * Base for catalog-scoped events. It fixes the CatalogModel that an event concerns, and
 * CatalogEventListener compares that model by identity to decide which listeners receive the
 * event.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.event.AppEvent;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * Base Catalog inner event
 * 
 *
 */
public class CatalogEvent extends AppEvent {
	private static final long serialVersionUID = -910818552444487565L;
	private final CatalogModel catalogModel;

	public CatalogEvent(Object source, CatalogModel catalogModel) {
		super(source);
		this.catalogModel = catalogModel;
	}

	public CatalogModel getCatalogModel() {
		return catalogModel;
	}
}
