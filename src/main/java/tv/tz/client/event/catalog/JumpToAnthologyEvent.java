/*
 * A catalog event with no payload; only its type and its target CatalogModel matter to listeners.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.model.catalog.CatalogModel;

public class JumpToAnthologyEvent extends CatalogEvent {
	public JumpToAnthologyEvent(Object source, CatalogModel catalogModel) {
		super(source, catalogModel);
	}

	private static final long serialVersionUID = -1054201268268068355L;

}
