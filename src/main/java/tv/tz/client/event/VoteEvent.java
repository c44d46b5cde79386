/*
 * Carries a vote: the content being rated and the user's own rating as a float, both passed
 * through from the constructor without checks.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

public class VoteEvent extends AppEvent {
	private static final long serialVersionUID = 2203384200793062000L;
	private MiniAnthologyModel contentInfo;
	private float ownRating;

	public VoteEvent(Object source, MiniAnthologyModel contentInfo, float ownRating) {
		super(source);
		this.contentInfo = contentInfo;
		this.ownRating = ownRating;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}

	public float getOwnRating() {
		return ownRating;
	}
}
