/*
 * Inherits offset and catalog model unchanged and adds only a distinct type, so instanceof
 * RequestContentEvent checks also match it.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

public class RequestSubscribedContentEvent extends RequestContentEvent {
	public RequestSubscribedContentEvent(Object source, CatalogModel catalogModel, int offset) {
		super(source, catalogModel, offset);
	}

	private static final long serialVersionUID = -1735541870069875361L;
}
