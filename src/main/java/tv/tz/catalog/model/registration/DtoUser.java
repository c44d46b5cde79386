/*
 * Serializable user record; userId and the strings start null and admin starts at 0 until set.
 */
package tv.tz.catalog.model.registration;

import java.io.Serializable;

/**
 * User as sent on registration and as listed in chat rooms; admin is 1 for an administrator.
 */
public class DtoUser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so a user not yet registered can carry a null id.
	 */
	private Long userId;
	private String login;
	private String password;
	private String email;
	/**
	 * Stored as given; nothing here limits it to 0 or 1.
	 */
	private long admin;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getAdmin() {
		return admin;
	}

	public void setAdmin(long admin) {
		this.admin = admin;
	}
}
