/*
 * Adds no behaviour: subclasses still implement handleCatalogEvent and get the same model
 * filtering.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * AppEventListener inner
 * 
 *
 */
public abstract class CatalogEventViewListener extends CatalogEventListener {
	public CatalogEventViewListener(CatalogModel catalogModel) {
		super(catalogModel);
	}
}
