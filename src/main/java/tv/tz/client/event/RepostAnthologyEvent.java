/*
 * Immutable event pairing an anthology id with a RepostEnum value; both are taken from the
 * constructor unchecked, so either may be null.
 */
package tv.tz.client.event;

import tv.tzf.anthology.repost.RepostEnum;

public class RepostAnthologyEvent extends AppEvent {

	private static final long serialVersionUID = 5820275094656842730L;

	private final Long anthologyId;

	private final RepostEnum repostEnum;

	public RepostAnthologyEvent(Object source, Long anthologyId, RepostEnum repostEnum) {
		super(source);
		this.anthologyId = anthologyId;
		this.repostEnum = repostEnum;
	}

	public Long getAnthologyId() {
		return anthologyId;
	}

	public RepostEnum getRepostEnum() {
		return repostEnum;
	}

}
