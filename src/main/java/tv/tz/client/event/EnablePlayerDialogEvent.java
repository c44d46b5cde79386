/*
 * Immutable event carrying one primitive flag, so the value is always true or false and never
 * unset.
 */
package tv.tz.client.event;

/**
 * Carries whether the player selection dialog is shown before playing.
 */
public class EnablePlayerDialogEvent extends AppEvent {

	private static final long serialVersionUID = -868196408185819179L;

	private final boolean enabled;

	public EnablePlayerDialogEvent(Object source, boolean enabled) {
		super(source);
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
