/*
 * Serializable login message used in both directions; fields the client does not send stay null,
 * and needLastTopHitId defaults to false.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * Login request and reply of auth:Login. The client sends login, password and
 * needLastTopHitId; a successful reply carries the rest (role is a UserEnum ordinal).
 */
public class DtoLogin implements Serializable {
	private static final long serialVersionUID = 1L;

	private String login;
	private String password;
	private String email;
	/**
	 * A role number maps to its constant with UserEnum.values()[role], e.g. 1 is ADMIN; it is null
	 * until a reply sets it.
	 */
	private Integer role;
	private Long userId;
	/**
	 * userId and userSessionId are boxed and stay null until a successful reply fills them.
	 */
	private Long userSessionId;
	/**
	 * Primitive, so it reads false unless the client sets it.
	 */
	private boolean needLastTopHitId;
	/**
	 * Boxed, so it may be null in a reply.
	 */
	private Long topSubscriptionId;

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

	public boolean isNeedLastTopHitId() {
		return needLastTopHitId;
	}

	public void setNeedLastTopHitId(boolean needLastTopHitId) {
		this.needLastTopHitId = needLastTopHitId;
	}

	public Long getTopSubscriptionId() {
		return topSubscriptionId;
	}

	public void setTopSubscriptionId(Long topSubscriptionId) {
		this.topSubscriptionId = topSubscriptionId;
	}
}
