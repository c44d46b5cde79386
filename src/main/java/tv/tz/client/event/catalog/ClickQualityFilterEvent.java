/*
 * Carries a quality-filter click in a catalog: the filter field, the list of selected value ids
 * and a selected flag.
 */
package tv.tz.client.event.catalog;

import java.util.List;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on content quality filter change
 * 
 *
 */
public class ClickQualityFilterEvent extends CatalogEvent {
	private static final long serialVersionUID = -6259452742006712422L;
	/**
	 * A boxed Boolean, so isSelected can return null; unboxing that result directly would throw
	 * NullPointerException.
	 */
	private Boolean selected;
	private final AbstractInfoField filters;
	/**
	 * Stored as passed, not copied.
	 */
	private List<Long> selectedValues;

	public ClickQualityFilterEvent(Object source, CatalogModel catalogModel, AbstractInfoField filters,
			List<Long> selectedValues, Boolean selected) {
		super(source, catalogModel);
		this.filters = filters;
		this.selected = selected;
		this.selectedValues = selectedValues;
	}

	public Boolean isSelected() {
		return selected;
	}

	public AbstractInfoField getFilters() {
		return filters;
	}

	public List<Long> getSelectedValues() {
		return selectedValues;
	}
}
