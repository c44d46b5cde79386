/*
 * Catalog event that carries only its source and the affected CatalogModel.
 */
package tv.tz.client;

import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.model.catalog.CatalogModel;

public class EventContentFilterChanged extends CatalogEvent {

	private static final long serialVersionUID = 1L;

	public EventContentFilterChanged(Object source, CatalogModel catalogModel) {
		super(source, catalogModel);
	}

}
