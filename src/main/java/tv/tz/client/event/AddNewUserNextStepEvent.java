/*
 * Carries a user profile DTO plus two windows, a parent and a dialog, so a handler can act on both
 * directly. All three are final and are set once in the constructor.
 */
package tv.tz.client.event;

import java.awt.Window;

import tv.tz.catalog.model.registration.DtoUserProfile;

public class AddNewUserNextStepEvent extends AppEvent {
	private static final long serialVersionUID = 1929714476605845223L;
	
	private final Window parent;
	private final Window dialog;
	private final DtoUserProfile dto;

	public AddNewUserNextStepEvent(final Object source, final Window parent, final Window dialog, final DtoUserProfile dto) {
		super(source);
		this.parent = parent;
		this.dialog = dialog;
		this.dto = dto;
	}

	/**
	 * Returns the parent window passed to the constructor; it is separate from the event source.
	 */
	public Window getParent() {
		return parent;
	}

	public Window getDialog() {
		return dialog;
	}

	public DtoUserProfile getDto() {
		return dto;
	}
	
}
