/*
 * Event that carries one MiniAnthologyModel. The field is not final but has no setter, so it keeps
 * the constructor value.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

public class FindListAnthologyEvent extends AppEvent {
    
    private MiniAnthologyModel anthologyModel;
    
    public FindListAnthologyEvent(Object source, MiniAnthologyModel anthologyModel) {
        super(source);
        this.anthologyModel = anthologyModel;
    }
    
    public MiniAnthologyModel getAnthologyModel() {
        return anthologyModel;
    }
}
