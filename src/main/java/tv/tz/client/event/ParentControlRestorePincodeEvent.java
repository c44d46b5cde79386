/*
 * Immutable event carrying a new pin code string and a change flag, both read back unchanged
 * through getters.
 */
package tv.tz.client.event;

public class ParentControlRestorePincodeEvent extends AppEvent {

	private static final long serialVersionUID = 1169840905100224030L;

	private final String newPinCode;
	/**
	 * Set only by the constructor; the event itself gives the flag no meaning.
	 */
	private final boolean change;

	public ParentControlRestorePincodeEvent(Object source, String newPinCode, boolean change) {
		super(source);
		this.newPinCode = newPinCode;
		this.change = change;
	}

	public String getNewPinCode() {
		return newPinCode;
	}

	public boolean isChange() {
		return change;
	}

}
