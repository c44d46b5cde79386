/*
 * Immutable event carrying a collection of share ids and the content summary they belong to.
 */
package tv.tz.client.event;

import java.util.Collection;

import tv.tz.client.anthology.MiniAnthologyModel;

public class PlayContentEvent extends AppEvent {

	private static final long serialVersionUID = 3478802507412951091L;

	/**
	 * Kept by reference, not copied, so later changes to the caller's collection show through
	 * getShareIds.
	 */
	private final Collection<Long> shareIds;

	private final MiniAnthologyModel miniAnthologyModel;

	public PlayContentEvent(Object source, Collection<Long> shareIds, MiniAnthologyModel miniAnthologyModel) {
		super(source);
		this.shareIds = shareIds;
		this.miniAnthologyModel = miniAnthologyModel;
	}

	public Collection<Long> getShareIds() {
		return shareIds;
	}

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

}
