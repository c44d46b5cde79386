package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on content list sort by value changed
 * 
 *
 */
public class SortContentListEvent extends CatalogEvent {
	/**
	 * Sort key as a raw string. It is not validated against known values here.
	 */
	private String value;

	public SortContentListEvent(Object source, CatalogModel catalogModel, String sortValue) {
		super(source, catalogModel);
		this.value = sortValue;
	}

	public String getValue() {
		return value;
	}

}
