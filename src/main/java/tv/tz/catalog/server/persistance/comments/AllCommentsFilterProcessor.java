/*
 * Passes comments through without filtering. process returns the given list as is, and processMap
 * gathers every per-key list of the map into one list.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tv.tz.catalog.model.Comment;

public class AllCommentsFilterProcessor extends CommentsFilterProcessor {

    @Override
    public List<Comment> process(DtoCommentsFilter filter, List<Comment> commentsList) {
        return commentsList;

    }

    @Override
    public List<Comment> processMap(DtoCommentsFilter filter, Map<Long, List<Comment>> commentsMap) {
        // This is a new list, so adding to it leaves the map's lists untouched. The order follows
        // the map's value iteration.
        List<Comment> res = new ArrayList<Comment>();
        Collection<List<Comment>> values = commentsMap.values();
        if (values == null) {
            return null;}
        for (List<Comment> value : values) {
            res.addAll(value);
        }
        return res;
    }
}
