/*
 * Event that carries one WrittenContent. The field has no setter, so it keeps the value given to
 * the constructor.
 */
package tv.tz.client.event;

import tv.tz.client.model.WrittenContent;

public class OpenFilesToWriteEvent  extends AppEvent {
    
    private WrittenContent content;

    public OpenFilesToWriteEvent(Object source, WrittenContent content) {
        super(source);
        this.content = content;
    }
    
    public WrittenContent getContent() {
        return content;
    }

}
