/*
 * Immutable event holding both passwords as plain strings; neither is checked, compared or cleared
 * here, so they live as long as the event does.
 */
package tv.tz.client.event;

/**
 * Carries the old and the new password of a password change.
 */
public class SendUserRecoverPasswordEvent extends AppEvent {

	private static final long serialVersionUID = 5377197318101497525L;

	private final String oldPassword;

	private final String newPassword;

	public SendUserRecoverPasswordEvent(Object source, String oldPassword, String newPassword) {
		super(source);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

}
