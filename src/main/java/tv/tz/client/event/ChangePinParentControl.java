/*
 * Carries a new PIN code string and a change flag; neither field has a setter.
 */
package tv.tz.client.event;

/**
 * Change pin parent control
 */
public class ChangePinParentControl extends AppEvent {
	
	private String newPincode;
	private boolean change;

	public ChangePinParentControl(Object source, String newPincode, boolean change) {
		super(source);
		this.newPincode = newPincode;
		this.change = change;
	}

	public String getNewPincode() {
		return newPincode;
	}

	public boolean isChange() {
		return change;
	}
}
