package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on request to catalog of new list of anthologies
 * 
 *
 */
public class RequestContentEvent extends CatalogEvent {

	private static final long serialVersionUID = 1L;
	/**
	 * Offset of the requested list. RequestSubscribedContentEvent reuses it through inheritance.
	 */
	private int offset;

	public int getOffset() {
		return offset;
	}

	public RequestContentEvent(Object source, CatalogModel catalogModel, int offset) {
		super(source, catalogModel);
		this.offset = offset;
	}
}
