/*
 * Event carrying one ContentTypeEnum value, set once by the constructor and read through
 * getContentTypeEnum.
 */
package tv.tz.client.event.chat;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.event.AppEvent;

public class ChatSelectContentTypeEvent extends AppEvent {

    private static final long serialVersionUID = 738379246712606249L;

    /**
     * There is no null check, so a receiver gets null if the sender passed null.
     */
    private ContentTypeEnum contentTypeEnum;

    public ChatSelectContentTypeEvent(Object source,
            ContentTypeEnum contentTypeEnum) {
        super(source);
        this.contentTypeEnum = contentTypeEnum;
    }

    public ContentTypeEnum getContentTypeEnum() {
        return contentTypeEnum;
    }
}
