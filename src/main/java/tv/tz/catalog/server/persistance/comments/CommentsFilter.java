/*
 * Runs a chain of processors over one comment list. Callers add processors, set the filter and the
 * list, then call getResult. getResult feeds each processor's output into the next, in the order
 * they were added.
 */
package tv.tz.catalog.server.persistance.comments;

import java.util.ArrayList;
import java.util.List;

import tv.tz.catalog.model.Comment;

public class CommentsFilter {
    
    private List<CommentsFilterProcessor> processors = new ArrayList<>();
    private DtoCommentsFilter filter;
    private List<Comment> commentsList;
    
    public void addProcessor(CommentsFilterProcessor processor) {
        processors.add(processor);
    }
    
    
    public CommentsFilter() {
        }
    
    public void setFilter(DtoCommentsFilter filter) {
        this.filter = filter;
    }

    public void setCommentsList(List<Comment> commentsList) {
        this.commentsList = commentsList;
    }
    
    public List<Comment> getCommentsList() {
        return commentsList;
    }
    
    /**
     * The stored list is overwritten with each step's output, so calling this again filters the
     * already filtered list. With no processors the list comes back unchanged.
     */
    public List<Comment> getResult() {
        for (CommentsFilterProcessor processor : processors) {
            commentsList = processor.process(filter, commentsList);
        }
        
        return commentsList;
    }
}
