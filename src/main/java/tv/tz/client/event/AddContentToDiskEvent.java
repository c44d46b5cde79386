/*
 * Carries a content model and a collection of share ids. Both are stored as passed, so the
 * caller's collection is shared, not copied.
 */
package tv.tz.client.event;

import java.util.Collection;

import tv.tz.client.anthology.MiniAnthologyModel;

public class AddContentToDiskEvent extends AppEvent {
	private static final long serialVersionUID = -2586778835265146879L;
	
	private final MiniAnthologyModel contentInfo;
	private final Collection<Long> shares;

	public AddContentToDiskEvent(Object source, final MiniAnthologyModel contentInfo, final Collection<Long> shares) {
		super(source);
		this.contentInfo = contentInfo;
		this.shares = shares;
	}

	public MiniAnthologyModel getContentInfo() {
		return contentInfo;
	}

	public Collection<Long> getShares() {
		return shares;
	}
}
