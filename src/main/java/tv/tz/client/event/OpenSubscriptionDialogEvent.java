/*
 * Catalog event carrying the inputs for a subscription dialog: the catalog model passed up to
 * CatalogEvent, a content summary, an edit flag and a content type. Unlike most events here, its
 * fields are not final and have setters, so any code holding the event can replace them after
 * construction.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.model.catalog.CatalogModel;

public class OpenSubscriptionDialogEvent extends CatalogEvent {

	private static final long serialVersionUID = 1L;
	
	private MiniAnthologyModel miniAnthologyModel;
	
	private boolean isEdit;
	
	private ContentTypeEnum contentType;

	public OpenSubscriptionDialogEvent(Object source, CatalogModel catalogModel, MiniAnthologyModel contentInfo,
			boolean isAddSubscription, ContentTypeEnum contentType) {
		super(source, catalogModel);
		this.miniAnthologyModel = contentInfo;
		// The constructor's isAddSubscription argument is the value isEdit() reports, until
		// setEdit overwrites it.
		this.isEdit = isAddSubscription;
		this.contentType = contentType;
	}

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

	public void setMiniAnthologyModel(MiniAnthologyModel contentInfo) {
		this.miniAnthologyModel = contentInfo;
	}

	public ContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(ContentTypeEnum contentType) {
		this.contentType = contentType;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

}
