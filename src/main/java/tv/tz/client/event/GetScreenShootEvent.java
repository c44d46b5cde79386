/*
 * Event that carries a boxed image id and a MiniAnthologyModel. Both fields are final and set only
 * in the constructor.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

public class GetScreenShootEvent extends AppEvent {
    
    private static final long serialVersionUID = 272729303159761676L;
    
    /**
     * The id is a boxed Long, so null can be passed and is returned as is. Unboxing that null in a
     * listener would throw NullPointerException.
     */
    private final Long imageId;
    
    private final MiniAnthologyModel miniAnthologyModel;
    
    public GetScreenShootEvent(Object source, Long imageId, MiniAnthologyModel miniAnthologyModel) {
        super(source);
        this.imageId = imageId;
        this.miniAnthologyModel = miniAnthologyModel;
    }
    
    public Long getImageId() {
        return imageId;
    }
    
    public MiniAnthologyModel getMiniAnthologyModel() {
        return miniAnthologyModel;
    }
}
