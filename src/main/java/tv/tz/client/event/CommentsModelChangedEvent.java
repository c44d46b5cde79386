/*
 * Announces a comment storage, which also serves as the event source.
 */
package tv.tz.client.event;

import tv.tz.catalog.server.modelstorage.ICommentStorage;

public class CommentsModelChangedEvent extends AppEvent {
	private static final long serialVersionUID = 617034279338485921L;
	private final ICommentStorage commentsModel;    
	
	public ICommentStorage getCommentsModel() {
		return commentsModel;
	}

	public CommentsModelChangedEvent(ICommentStorage commentsModel) {
        // Because the storage is the source, a null storage makes EventObject's constructor throw.
        super(commentsModel);
        this.commentsModel = commentsModel;
    }
}
