/*
 * Keeps comments whose tested flag equals the value given at construction, removing the others in
 * place. A missing flag counts as false.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import tv.tz.catalog.model.Comment;

public class TestedCommentsFilterProcessor extends CommentsFilterProcessor {
    
    /**
     * When this is null, nothing matches and process empties the list.
     */
    private final Boolean tested;
    
    public TestedCommentsFilterProcessor(Boolean tested) {
        this.tested = tested;
    }

    @Override
    public List<Comment> process(DtoCommentsFilter filter, List<Comment> commentsList) {
        CollectionUtils.filter(commentsList, new Predicate() {
            
            @Override
            public boolean evaluate(Object comment) {
                if (tested == null) {
                    return false;
                }
                Boolean testedComment = ((Comment) comment).getTested();
                // For example, with tested set to false, comments whose getTested() is null or
                // false are kept.
                if (testedComment == null) {
                    testedComment = new Boolean(false);
                }
                return testedComment.equals(tested);
            }
        });
        return commentsList;    }

    @Override
    public List<Comment> processMap(DtoCommentsFilter filter, Map<Long, List<Comment>> commentsMap) {
        return null;
    }

}
