/*
 * Keeps comments in memory under two indexes that the mutating methods update together: one list
 * per content id, in insertion order, and one comment per comment id. Readers get the per-content
 * list, and the visible variant filters it for a given viewer. updateComment finds a comment by id
 * and edits that same stored instance, so both indexes see the change. Concrete subclasses supply
 * init and synchronizeComment.
 */
package tv.tz.catalog.server.modelstorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.Comment;
import tv.tz.catalog.server.persistance.comments.DtoCommentsFilter;

public abstract class AbstractCommentStorage implements ICommentStorage
{
	
	private static final Logger log = LoggerFactory.getLogger(AbstractCommentStorage.class);
	/**
	 * Both maps hold the same Comment objects; a comment added twice appears twice in its content
	 * list but only once in the id map.
	 */
	protected Map<Long, List<Comment>> commentMapByContentId = new HashMap<Long, List<Comment>>();
	protected Map<Long, Comment> commentsMapById = new ConcurrentHashMap<Long, Comment>();
	
	@Override
	public List<Comment> getCommentsByContentId(long contentId)
	{
		// Returns the live stored list, or null for a content id that was never added, cleaned or
		// queried for visible comments.
		return commentMapByContentId.get(Long.valueOf(contentId));
	}

	@Override
	public List<Comment> getVisibleCommentsByContentId(long contentId, Long userId)
	{
		List<Comment> list = commentMapByContentId.get(Long.valueOf(contentId));
		
		if (list == null)
		{
			list = new ArrayList<Comment>();
			// The empty list is stored, so a later getCommentsByContentId returns it instead of
			// null.
			commentMapByContentId.put(Long.valueOf(contentId), list);
		}
		List<Comment> result = new LinkedList<Comment>();
		
		for (Comment com : list)
		{
			Boolean removed = com.isRemoved();
			if (removed != null && removed)
			{
				// A removed comment keeps its place in the result, but as a new Comment with a
				// fixed notice as its text, so the stored one stays untouched.
				Comment newComm = new Comment(com);
				newComm.setCommentText("Комментарий удален");
				result.add(newComm);
				continue;
			}
			if (!com.isBadWord())
			{
				result.add(com);
				continue;
			}
			// A bad-word comment is shown only to its author: with userId null, or userId 7 for a
			// comment by user 9, it is dropped.
			if (com.isBadWord() && userId != null && userId.longValue() == com.getUserId())
			{
				result.add(com);
			}
		}
		return result;
	}
	
	
	@Override
	public int getCommentsCount(long contentId)
	{
		// A content never passed to addComment, clean or getVisibleCommentsByContentId
		// has no list yet and counts as having no comments.
		List<Comment> list = commentMapByContentId.get(Long.valueOf(contentId));
		return list == null ? 0 : list.size();
	}

	@Override
	public int getVisibleCommentsCount(long contentId, Long userId)
	{
		return getVisibleCommentsByContentId(contentId, userId).size();
	}

	@Override
	public void clean(long contentId)
	{
		List<Comment> commentsList = commentMapByContentId.get(Long.valueOf(contentId));
		
		if (commentsList != null)
		{
			for (Comment comment: commentsList)
			{
				commentsMapById.remove(Long.valueOf(comment.getId()));
			}
		}
		
		// A fresh empty list replaces the old one, so the content then counts zero comments.
		commentMapByContentId.put(Long.valueOf(contentId), new ArrayList<Comment>());

	}

	@Override
	public void addComments(List<Comment> comments)
	{
		for (Comment comment : comments)
		{
			addComment(comment);
		}
	}

	@Override
	public void addComment(Comment comment)
	{
		List<Comment> list = commentMapByContentId.get(Long.valueOf(comment.getContentId()));
		
		if (list == null)
		{
			list = new ArrayList<Comment>();
			commentMapByContentId.put(Long.valueOf(comment.getContentId()), list);
		}
		
		list.add(comment);
		commentsMapById.put(Long.valueOf(comment.getId()), comment);
	}

	public List<Comment> getCommentsByFilter(DtoCommentsFilter filter)
	{
		return null;
	}

	@Override
	public Comment updateComment(Comment update)
	{
		long commentId = update.getId();
		
		Comment comment = commentsMapById.get(Long.valueOf(commentId));
		
		if (comment != null)
		{			
			// When the content id changes, the stored instance leaves its old list and is added to
			// the new one only if that content already has a list.
			if (comment.getContentId() != update.getContentId())
			{
				List<Comment> listOld = commentMapByContentId.get(Long.valueOf(comment.getContentId()));
				if (listOld != null) listOld.remove(comment);		
				comment.setContentId(update.getContentId());
				
				List<Comment> listNew = commentMapByContentId.get(Long.valueOf(comment.getContentId()));
				if (listNew != null) listNew.add(comment);
			}
			// Only the text, removed flag and tested flag are copied; the return is the stored
			// instance, or null when the id is unknown.
			comment.setCommentText(update.getCommentText());
			comment.setIsRemoved(update.isRemoved());
			comment.setTested(update.getTested());
		}
		else
		{
			log.warn("Exception updating comment. Comment with id {} is not found", commentId);
		}
		return comment;
	}
}
