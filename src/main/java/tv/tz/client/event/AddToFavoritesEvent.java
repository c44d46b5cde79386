/*
 * Carries a content model and a catalog model. The catalog model is passed to the CatalogEvent
 * superclass and also kept in a local field.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.model.catalog.CatalogModel;

public class AddToFavoritesEvent extends CatalogEvent {
	private static final long serialVersionUID = -2293159421836023561L;
	
	private MiniAnthologyModel contentInfo;
	private CatalogModel catalogModel;


	public AddToFavoritesEvent(Object source, MiniAnthologyModel contentInfo,CatalogModel catalogModel) {
		super(source, catalogModel);
		this.contentInfo = contentInfo;
		this.catalogModel = catalogModel;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}

	/**
	 * Returns the local field, which holds the same reference the constructor passed to super.
	 */
	@Override
	public CatalogModel getCatalogModel() {
		return catalogModel;
	}
}
