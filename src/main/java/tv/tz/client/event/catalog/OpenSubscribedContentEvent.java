/*
 * Carries the anthology model of subscribed content to open in a catalog. The field is final and
 * set only in the constructor.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * requires to open subscribed content anthology
 * 
 *
 */
public class OpenSubscribedContentEvent extends CatalogEvent {
	private static final long serialVersionUID = -2810466303070074147L;
	private final MiniAnthologyModel contentInfo;

	public OpenSubscribedContentEvent(Object source, CatalogModel catalogModel, MiniAnthologyModel contentInfo) {
		super(source, catalogModel);
		this.contentInfo = contentInfo;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}
}
