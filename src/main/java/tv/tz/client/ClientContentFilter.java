/*
 * Content filter bound to one catalog model: every filter change resets it and, unless events are
 * suppressed, announces the change with that model attached. Prototype scope gives each catalog
 * its own filter, and init must run before the first change.
 */
package tv.tz.client;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.IModel;

@Named
@Scope(value = "prototype")
public class ClientContentFilter extends AbstractClientContentFilter {

	@Inject
	private EventDispatcher eventDispatcher;

	private CatalogModel catalogModel;

	@Override
	public void init(IModel catalogModel) {
		// The cast fails with ClassCastException if the model passed in is not a CatalogModel.
		this.catalogModel = (CatalogModel) catalogModel;
	}

	@Override
	public void onFilterChange() {
		// Resets before firing, so listeners handling EventContentFilterChanged see the filter
		// already reset.
		reset();
		if (!supressEvents) {
			eventDispatcher.fireEvent(new EventContentFilterChanged(this, catalogModel));
		}
	}

	@Override
	public CatalogModel getCatalogModel() {
		return catalogModel;
	}

}
