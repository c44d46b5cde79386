/*
 * Notifies that the votings list changed, with a flag telling views whether to keep their scroll
 * position.
 */
package tv.tz.client.event;

public class VotingsListChangedEvent extends AppEvent {
	private boolean saveScrollPosition;

	public VotingsListChangedEvent(Object source, boolean saveScrollPosition) {
		super(source);
		this.saveScrollPosition = saveScrollPosition;
	}

	public boolean isSaveScrollPosition() {
		return saveScrollPosition;
	}
}
