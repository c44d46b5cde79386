package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * Built only through the three-argument constructor. The setters change fields afterwards.
 */
public class DtoRestoreParentPincode implements Serializable {

	private static final long	serialVersionUID	= -5335357866196039768L;

	private String				emailAdress;
	/**
	 * Kept as a String exactly as given. Nothing here checks its length or content.
	 */
	private String				pincode;
	private boolean				changed;

	public DtoRestoreParentPincode(final String emailAdress, final String pincode, final boolean changed) {
		this.emailAdress = emailAdress;
		this.pincode = pincode;
		this.changed = changed;
	}

	/**
	 * Getter for emailAdress
	 * 
	 * @return emailAdress
	 */
	public String getEmailAdress() {
		return emailAdress;
	}

	/**
	 * @param emailAdress
	 *            the emailAdress to set
	 */
	public void setEmailAdress(final String emailAdress) {
		this.emailAdress = emailAdress;
	}

	/**
	 * Getter for pincode
	 * 
	 * @return pincode
	 */
	public String getPincode() {
		return pincode;
	}

	/**
	 * @param pincode
	 *            the pincode to set
	 */
	public void setPincode(final String pincode) {
		this.pincode = pincode;
	}

	/**
	 * Getter for isChanged
	 * 
	 * @return isChanged
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * @param changed
	 *            the isChanged to set
	 */
	public void setChanged(final boolean changed) {
		this.changed = changed;
	}

}
