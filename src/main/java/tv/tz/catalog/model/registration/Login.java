/*
 * Mutable model of the logged-in user with six fields, all boxed or strings, so each is null until
 * set.
 */
package tv.tz.catalog.model.registration;

/**
 * The logged-in user as kept by the client model; role is a UserEnum ordinal.
 */
public class Login {
	private String login;
	private String password;
	private String email;
	/**
	 * Maps to its constant with UserEnum.values()[role], e.g. 2 is PARTNER; check a null role
	 * before unboxing.
	 */
	private Integer role;
	private Long userId;
	/**
	 * Held apart from userId; nothing here ties the two together.
	 */
	private Long userSessionId;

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

	public Integer getRole() {
		return role;
	}

	public void setRole(Integer role) {
		this.role = role;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getUserSessionId() {
		return userSessionId;
	}

	public void setUserSessionId(Long userSessionId) {
		this.userSessionId = userSessionId;
	}
}
