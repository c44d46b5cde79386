/*
 * Keeps comments whose text contains the filter's search string, ignoring case, and removes the
 * rest from the list in place.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

import tv.tz.catalog.model.Comment;

public class TextCommentsFilterProcessor extends CommentsFilterProcessor {

    @Override
    public List<Comment> process(DtoCommentsFilter filter, List<Comment> commentsList) {
        // The search string is read once, before filtering. If it is null, every comment is
        // removed.
        final String searchString = filter.getSearchString();
        CollectionUtils.filter(commentsList, new Predicate() {
            
            @Override
            public boolean evaluate(Object comment) {
                if (searchString == null) {
                    return false;
                }
                // containsIgnoreCase already ignores case, so lowercasing the search string does
                // not change the result. A comment with null text does not match.
                return StringUtils.containsIgnoreCase(((Comment) comment).getCommentText(), searchString.toLowerCase());
            }
        });
        return commentsList;
    }

    @Override
    public List<Comment> processMap(DtoCommentsFilter filter, Map<Long, List<Comment>> commentsMap) {
        return null;
    }

}
