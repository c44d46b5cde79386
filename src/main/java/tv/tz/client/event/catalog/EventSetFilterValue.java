/*
 * Carries a custom filter value for a catalog. The value is not a constructor argument: it starts
 * null and is filled in later through setCustomValue.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on filter value change
 * 
 *
 */
public class EventSetFilterValue extends CatalogEvent {
	private static final long serialVersionUID = 942760680804560308L;
	private String customValue;

	public EventSetFilterValue(Object source, CatalogModel catalogModel) {
		super(source, catalogModel);
	}

	public String getCustomValue() {
		return customValue;
	}

	public void setCustomValue(String customValue) {
		this.customValue = customValue;
	}
}
