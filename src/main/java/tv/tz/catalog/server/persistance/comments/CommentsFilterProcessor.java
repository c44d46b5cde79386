/*
 * Base type for one filtering step. process narrows a comment list by the filter's criteria, and
 * processMap builds a list from comments grouped in a map keyed by Long.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.List;
import java.util.Map;

import tv.tz.catalog.model.Comment;

public abstract class CommentsFilterProcessor {
    public abstract List<Comment> process(DtoCommentsFilter filter, List<Comment> comment);
    public abstract List<Comment> processMap(DtoCommentsFilter filter, Map<Long, List<Comment>> comment);
}
