/*
 * Event carrying one ContentTypeEnum value, stored by the constructor and returned unchanged by
 * getContentType; null passes through unchecked.
 */
package tv.tz.client.event.news;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.event.AppEvent;

public class RecommendedChooseContentType extends AppEvent {
    private ContentTypeEnum contentType;

    public RecommendedChooseContentType(Object source, ContentTypeEnum contentType) {
        super(source);
        this.contentType = contentType;
    }

    public ContentTypeEnum getContentType() {
        return contentType;
    }
}
