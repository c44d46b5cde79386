/*
 * Client-side comment storage: synchronized comments go through the inherited addComment, init
 * does nothing, and content-details comments always come back as an empty list.
 */
package tv.tz.client.modelstorage;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.model.Comment;
import tv.tz.catalog.server.modelstorage.AbstractCommentStorage;

@Named
@Singleton
public class ClientCommentStorage extends AbstractCommentStorage {

	@Override
	public void synchronizeComment(Comment comment) {
		super.addComment(comment);
	}

	@Override
	public void init() {
		
	}
	
	public List<Object> getContentDetailsComments(
			long contentDetailsId, 
			int offset, 
			int limit) { 
		return new ArrayList<Object>(); 
	}
}
