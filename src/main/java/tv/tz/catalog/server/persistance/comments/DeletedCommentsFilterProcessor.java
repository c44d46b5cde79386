/*
 * Keeps comments whose removed flag equals the flag given at construction, removing the rest from
 * the list in place. A comment with no flag counts as not removed, and the filter argument is not
 * read.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import tv.tz.catalog.model.Comment;

public class DeletedCommentsFilterProcessor extends CommentsFilterProcessor {
    
    /**
     * When this is null, no comment matches, so process empties the list.
     */
    private Boolean deleted;
    
    public DeletedCommentsFilterProcessor(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public List<Comment> process(DtoCommentsFilter filter, List<Comment> commentsList) {
        CollectionUtils.filter(commentsList, new Predicate() {
            
            @Override
            public boolean evaluate(Object comment) {
                if (deleted == null) {
                    return false;
                }
                Boolean deletedComment = ((Comment) comment).isRemoved();
                // Null is treated as false. With deleted set to false, a comment whose isRemoved()
                // is null is kept; with true it is dropped.
                if (deletedComment == null) {
                    deletedComment = new Boolean(false);
                }
                return deletedComment.equals(deleted);
            }
        });
        return commentsList;    }

    @Override
    public List<Comment> processMap(DtoCommentsFilter filter, Map<Long, List<Comment>> commentsMap) {
        return null;
    }

}
