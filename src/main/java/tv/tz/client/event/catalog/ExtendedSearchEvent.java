/*
 * Carries the extended search form state for a catalog: the list of filter fields and a close
 * flag.
 */
package tv.tz.client.event.catalog;

import java.util.List;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on extended search form change
 * 
 *
 */
public class ExtendedSearchEvent extends CatalogEvent {
	private static final long serialVersionUID = -672914040094787837L;
	private List<AbstractInfoField> filters;
	/**
	 * Passed by the sender alongside the filters and read back through isClose.
	 */
	private boolean close;

	public ExtendedSearchEvent(Object source, CatalogModel catalogModel, List<AbstractInfoField> listModel,
			boolean close) {
		super(source, catalogModel);
		this.filters = listModel;
		this.close = close;
	}

	public List<AbstractInfoField> getFilters() {
		return filters;
	}

	public boolean isClose() {
		return close;
	}
}
