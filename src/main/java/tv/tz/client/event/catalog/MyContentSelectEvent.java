/*
 * Marks selection of the "My content" tab and carries nothing beyond the base catalog model.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * Event of "My content" tab selection 
 * 
 *
 */
public class MyContentSelectEvent extends CatalogEvent {
	private static final long serialVersionUID = 7860618308842210604L;

	public MyContentSelectEvent(Object source, CatalogModel catalogModel) {
		super(source, catalogModel);
	}
}
