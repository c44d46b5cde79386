/*
 * Serializable carrier for the two password strings; both stay null until set, and nothing here
 * checks or compares them.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * Old and new password of auth:USER_CHANGE_PASSWORD.
 */
public class DtoChangePassword implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oldPassword;
	private String newPassword;

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
