/*
 * Selects the comments that belong to the filter's content id. It either removes non-matching
 * comments from a list in place or looks up that id's group in a map.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import tv.tz.catalog.model.Comment;

public class ContentIdCommentsFilterProcessor extends CommentsFilterProcessor {

    @Override
    public List<Comment> process(final DtoCommentsFilter filter, List<Comment> commentsList) {
        CollectionUtils.filter(commentsList, new Predicate() {
            
            @Override
            public boolean evaluate(Object comment) {
                final long contentId = ((Comment) comment).getContentId();
                // The id is read from the filter for each comment. A null content id throws
                // NullPointerException as soon as the list has an element.
                if (contentId == filter.getContentId().longValue()) {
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
        // Looks up the id's group directly by map key and returns a copy, so later in-place
        // filtering does not alter the map's list. A missing key gives an empty list, not null.
        List<Comment> listComments = commentsMap.get(filter.getContentId());
        if (listComments == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(listComments);
    }

}
