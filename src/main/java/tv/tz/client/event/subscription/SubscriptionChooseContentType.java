/*
 * Event carrying one ContentTypeEnum value, stored by the constructor and returned unchanged by
 * getContentType; null is passed through unchecked.
 */
package tv.tz.client.event.subscription;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.event.AppEvent;

public class SubscriptionChooseContentType extends AppEvent {
    private ContentTypeEnum contentType;

    public SubscriptionChooseContentType(Object source, ContentTypeEnum contentType) {
        super(source);
        this.contentType = contentType;
    }

    public ContentTypeEnum getContentType() {
        return contentType;
    }
}
