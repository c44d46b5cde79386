/*
 * Event that carries a MiniAnthologyModel and a removeFromComputer flag to listeners. The
 * constructor sets all three fields, and no setters exist.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

public class DeleteAllDownloadedContentEvent extends AppEvent {
    
    private static final long serialVersionUID = -43640385949448855L;

    private MiniAnthologyModel contentInfo;
    
    private Object source;
    
    private boolean removeFromComputer;
    
    public DeleteAllDownloadedContentEvent(Object source, MiniAnthologyModel contentInfo, boolean removeFromComputer) {
        super(source);
        // The source is also kept in a local field, so the overriding getSource returns exactly
        // the object passed here, the same one handed to super.
        this.source = source;
        this.contentInfo = contentInfo;
        this.removeFromComputer = removeFromComputer;
    }
    
    public MiniAnthologyModel getContentInfo() {
        return contentInfo;
    }
    @Override
    public Object getSource() {
        return source;
    }
    
    public boolean isRemoveFromComputer() {
        return removeFromComputer;
    }
}
