/*
 * Reports a category choice in a catalog by the selected item's id; the id is a boxed Long, so
 * null is passed through unchanged.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on change of category
 * 
 *
 */
public class CategorySelectEvent extends CatalogEvent {
	private static final long serialVersionUID = -8711132482013145464L;
	private final Long categoryItemId;

	public CategorySelectEvent(Object source, CatalogModel catalogModel, Long customValueId) {
		super(source, catalogModel);
		categoryItemId = customValueId;
	}

	public Long getCategoryItemId() {
		return categoryItemId;
	}
}
