/*
 * Reports that a catalog's content type was switched, carrying the chosen ContentTypeEnum
 * constant. Like every CatalogEvent, it reaches only listeners bound to the same CatalogModel
 * instance.
 */
package tv.tz.client.event.catalog;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.model.catalog.CatalogModel;

/**
 * event on change of content type
 * 
 *
 */
public class ContentTypeSelectEvent extends CatalogEvent {
	private static final long serialVersionUID = 590511062513041847L;
	private final ContentTypeEnum contentType;

	public ContentTypeSelectEvent(Object source, CatalogModel catalogModel, ContentTypeEnum contentType) {
		super(source, catalogModel);
		this.contentType = contentType;
	}

	public ContentTypeEnum getContentType() {
		return contentType;
	}
}
