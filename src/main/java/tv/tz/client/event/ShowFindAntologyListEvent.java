/*
 * Event carrying only a ContentTypeEnum value, set in the constructor and read through
 * getContentType.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.model.ContentTypeEnum;

public class ShowFindAntologyListEvent extends AppEvent {

	private ContentTypeEnum contentType;

	public ShowFindAntologyListEvent(Object source, ContentTypeEnum contentType) {
		super(source);
		this.contentType = contentType;
	}

	public ContentTypeEnum getContentType() {
		return contentType;
	}

}
