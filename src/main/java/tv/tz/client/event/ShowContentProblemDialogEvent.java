/*
 * Event pairing an anthology id with a collection of shared ids; both are stored by reference and
 * have no setters, so they stay as constructed.
 */
package tv.tz.client.event;

import java.util.Collection;

public class ShowContentProblemDialogEvent extends AppEvent {

	private static final long serialVersionUID = 6262274719372937148L;

	private Long anthologyId;

	private Collection<Long> sharedIds;

	public ShowContentProblemDialogEvent(Object source, Long anthologyId, Collection<Long> sharedIds) {
		super(source);
		this.anthologyId = anthologyId;
		this.sharedIds = sharedIds;
	}

	public Long getAnthologyId() {
		return anthologyId;
	}

	public Collection<Long> getSharedIds() {
		return sharedIds;
	}

}
