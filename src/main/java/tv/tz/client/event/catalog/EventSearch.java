/*
 * Carries search text for a catalog, stored as given with no trimming or null check.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on search
 * 
 *
 */
public class EventSearch extends CatalogEvent {
	private static final long serialVersionUID = 1L;
	private String search;

	public String getSearch() {
		return this.search;
	}

	public EventSearch(Object source, CatalogModel catalogModel, String value) {
		super(source, catalogModel);
		this.search = value;
	}
}
