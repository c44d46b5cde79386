/*
 * Event that carries a MiniAnthologyModel, a Collection<Long> named shares and a
 * removeFromComputer flag from the sender to listeners. All four fields are set only in the
 * constructor.
 */
package tv.tz.client.event;

import java.util.Collection;

import tv.tz.client.anthology.MiniAnthologyModel;

public class DeleteDownloadedContentEvent extends AppEvent {
    
    private static final long serialVersionUID = -43640385949448855L;

    private MiniAnthologyModel contentInfo;
    
    private Object source;
    
  
    private boolean removeFromComputer;
    /**
     * The collection reference is stored and returned as given, not copied. Later changes the
     * sender makes to it show through getShares, and a null argument comes back as null.
     */
    private Collection<Long> shares;
    
    public DeleteDownloadedContentEvent(Object source, MiniAnthologyModel contentInfo, Collection<Long> shares, boolean removeFromComputer) {
        super(source);
        // getSource is overridden to return this field, which holds the same object handed to
        // super.
        this.source = source;
        this.contentInfo = contentInfo;
        this.shares = shares;
        this.removeFromComputer = removeFromComputer;
    }
    
    @Override
    public Object getSource() {
        return source;
    }
    
    public MiniAnthologyModel getContentInfo() {
        return contentInfo;
    }
    
    public boolean isRemoveFromComputer() {
        return removeFromComputer;
    }
    
    public Collection<Long> getShares() {
        return shares;
    }
}
