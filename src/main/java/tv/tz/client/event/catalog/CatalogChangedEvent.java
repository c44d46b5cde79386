/*
 * Marks a catalog change; the affected CatalogModel is held by CatalogEvent, so
 * CatalogEventListener routing applies to it.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event of catalog changed
 * 
 *
 */
public class CatalogChangedEvent extends CatalogEvent {
	private static final long serialVersionUID = -358674126651984762L;

	public CatalogChangedEvent(Object source, CatalogModel catalogModel) {
		super(source, catalogModel);
	}
}
