/*
 * Reports a click on an entry in a catalog's content list, carrying the clicked anthology model
 * and an int offset.
 */
package tv.tz.client.event.catalog;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * Event on anthology item click
 * 
 *
 */
public class EventClickContentList extends CatalogEvent {
	private static final long serialVersionUID = 1L;
	private final MiniAnthologyModel contentInfo;
	/**
	 * The position supplied by the sender; the event never checks it against the size of any list.
	 */
	private final int offset;

	public EventClickContentList(Object Source, CatalogModel catalogModel, MiniAnthologyModel contentInfo, int offset) {
		super(Source, catalogModel);
		this.contentInfo = contentInfo;
		this.offset = offset;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}

	public int getOffset() {
		return offset;
	}
}
