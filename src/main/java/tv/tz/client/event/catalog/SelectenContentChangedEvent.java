/*
 * Reports that the selected entry in a catalog's content list changed, giving the new offset as an
 * int with no range check.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on selected anthology item change
 * 
 *
 */
public class SelectenContentChangedEvent extends CatalogEvent {
	private static final long serialVersionUID = 4327517553973706864L;
	private final int offset;

	public SelectenContentChangedEvent(Object source, CatalogModel catalogModel, int offset) {
		super(source, catalogModel);
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}
}
