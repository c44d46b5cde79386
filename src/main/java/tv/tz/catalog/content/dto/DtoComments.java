/*
 * Serializable pairing of one content id with a list of DtoComment. The list is stored by
 * reference and is null until setCommentList is called.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.List;

public class DtoComments implements Serializable {

	private static final long serialVersionUID = -8950545628362984839L;
	
	private long contentId;
	
	private List<DtoComment> commentList;

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public List<DtoComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<DtoComment> commetList) {
		this.commentList = commetList;
	}
}
