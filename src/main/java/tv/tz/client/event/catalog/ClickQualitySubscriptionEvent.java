/*
 * Carries a subscription quality-filter change in a catalog: the filter field and its selected
 * values. The values are strings here, unlike the Long ids in ClickQualityFilterEvent.
 */
package tv.tz.client.event.catalog;

import java.util.List;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on subscription quality filter change
 * 
 *
 */

public class ClickQualitySubscriptionEvent extends CatalogEvent {
	private static final long serialVersionUID = -6521092356646619212L;
	private final AbstractInfoField field;
	private List<String> selectedValues;

	public ClickQualitySubscriptionEvent(Object source, CatalogModel catalogModel, AbstractInfoField customValues,
			List<String> selectedValues) {
		super(source, catalogModel);
		// The constructor parameter named customValues becomes this field, exposed through
		// getField.
		field = customValues;
		this.selectedValues = selectedValues;
	}

	public List<String> getSelectedValues() {
		return selectedValues;
	}

	public AbstractInfoField getField() {
		return field;
	}
}
