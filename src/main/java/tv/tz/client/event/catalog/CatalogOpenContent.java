/*
 * Asks a catalog to open content, together with the related menu item. The content arrives either
 * as a MiniAnthologyModel or as an Item, depending on which constructor is used, and the other
 * field is set to null.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.MainMenuItem;
import tv.tzf.anthology.data.Item;

public class CatalogOpenContent extends CatalogEvent {
	private static final long serialVersionUID = 1L;
	private final MainMenuItem mainMenuItem;
	private final MiniAnthologyModel miniAnthologyModel;
	private final Item item;

	public MainMenuItem getMainMenuItem() {
		return mainMenuItem;
	}

	/**
	 * Anthology form; getItem returns null for events built this way.
	 */
	public CatalogOpenContent(Object source, CatalogModel catalogModel, MiniAnthologyModel value,
			MainMenuItem mainMenuItem) {
		super(source, catalogModel);
		miniAnthologyModel = value;
		this.mainMenuItem = mainMenuItem;
		item = null;
	}

	/**
	 * Item form; getMiniAnthologyModel returns null here, so listeners must check which of the two
	 * is set.
	 */
	public CatalogOpenContent(Object source, CatalogModel catalogModel, Item value, MainMenuItem mainMenuItem) {
		super(source, catalogModel);
		item = value;
		miniAnthologyModel = null;
		this.mainMenuItem = mainMenuItem;
	}

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

	public Item getItem() {
		return item;
	}

}
