/*
 * Carries comment text for one piece of content, together with that content's model.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

public class AddCommentEvent extends AppEvent {
	private static final long serialVersionUID = 2631909542098760767L;

	private long contentId;
	private String textComment;
	private MiniAnthologyModel contentInfo;

	public AddCommentEvent(Object source, MiniAnthologyModel contentInfo, String textComment) {
		super(source);
		// The id is read from the model once, at construction, so a null contentInfo throws here.
		this.contentId = contentInfo.getAnthologyId();
		this.textComment = textComment;
		this.contentInfo = contentInfo;
	}

	public long getContentId() {
		return contentId;
	}

	public String getTextComment() {
		return textComment;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}

}
