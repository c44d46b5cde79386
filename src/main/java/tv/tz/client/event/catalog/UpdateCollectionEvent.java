/*
 * A catalog event with no payload that signals a collection update; listeners get only the bound
 * CatalogModel.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on collection update
 * 
 *
 */
public class UpdateCollectionEvent extends CatalogEvent {
	private static final long serialVersionUID = 6455620859502724655L;

	public UpdateCollectionEvent(Object source, CatalogModel catalogModel) {
		super(source, catalogModel);
	}
}
