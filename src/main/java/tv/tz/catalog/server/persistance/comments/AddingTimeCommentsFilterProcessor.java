/*
 * Keeps only comments dated strictly after the filter's start time and strictly before one day
 * past its end time. It removes the others from the given list in place and returns that list.
 * processMap returns null here.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import tv.tz.catalog.model.Comment;

public class AddingTimeCommentsFilterProcessor extends CommentsFilterProcessor {

    public AddingTimeCommentsFilterProcessor() {
	}

    @Override
    public List<Comment> process(DtoCommentsFilter filter, List<Comment> commentsList) {
        final Long startTime = filter.getStartTime();
        final Long endTime = filter.getEndTime();
        // CollectionUtils.filter removes in place every element for which evaluate returns false,
        // so the caller's list changes and must be modifiable.
        CollectionUtils.filter(commentsList, new Predicate() {
            
            @Override
            public boolean evaluate(Object comment) {
                final long commentDate = ((Comment) comment).getCommentDate();
                // The end bound is pushed out by 86,400,000 ms (one day), so an end time of 0
                // admits dates up to 86,399,999. Both bounds are exclusive. A null start or end
                // time throws NullPointerException on unboxing.
                if (commentDate > startTime && commentDate < endTime + 24 * 3600 *1000) {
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
