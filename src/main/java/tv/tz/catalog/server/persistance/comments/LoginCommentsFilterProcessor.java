/*
 * Keeps only comments whose user id equals the id given at construction, removing the others from
 * the list in place. The filter argument is not read.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import tv.tz.catalog.model.Comment;

public class LoginCommentsFilterProcessor extends CommentsFilterProcessor {

    private final Long userLogin;

    public LoginCommentsFilterProcessor(Long userLogin) {
        this.userLogin = userLogin;
    }

    @Override
    public List<Comment> process(DtoCommentsFilter filter, List<Comment> commentsList) {

        CollectionUtils.filter(commentsList, new Predicate() {

            @Override
            public boolean evaluate(Object comment) {
                // A null id matches nothing, so the whole list is emptied.
                if (userLogin == null) {
                    return false;
                }
                final long userId = ((Comment) comment).getUserId();

                // The comparison uses primitive longs, so equal ids match even when they are
                // separate Long objects.
                if (userId == userLogin.longValue()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        return commentsList;
    }

    @Override
    public List<Comment> processMap(DtoCommentsFilter filter, Map<Long, List<Comment>> commentsMap) {
        return null;
    }

}
