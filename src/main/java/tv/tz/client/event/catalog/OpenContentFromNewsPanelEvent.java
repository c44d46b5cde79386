/*
 * Carries the anthology model to open from the news panel. Its payload matches
 * OpenSubscribedContentEvent's, so listeners can tell the two apart only by class.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * notification content open from news panel
 * 
 *
 */
public class OpenContentFromNewsPanelEvent extends CatalogEvent {
	private static final long serialVersionUID = 8968845895102234751L;
	private final MiniAnthologyModel contentInfo;

	public OpenContentFromNewsPanelEvent(Object source, CatalogModel catalogModel,
			MiniAnthologyModel contentModel) {
		super(source, catalogModel);
		this.contentInfo = contentModel;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}
}
