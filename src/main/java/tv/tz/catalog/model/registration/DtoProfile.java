/*
 * Serializable holder for a user id, a client id and a compleated flag, all boxed so each may be
 * null; the constructor sets all three at once and toString prints them in that order.
 */
package tv.tz.catalog.model.registration;

import java.io.Serializable;

public class DtoProfile implements Serializable {

	private static final long serialVersionUID = -8084015583802500405L;

	private Long userId;

	private Long clientId;

	/**
	 * Boxed Boolean, so besides true and false it can be null, and getCompleated returns it as is
	 * without any default.
	 */
	private Boolean compleated;

	public DtoProfile(final Long userId, final Long clientId, final Boolean compleated) {
		this.userId = userId;
		this.clientId = clientId;
		this.compleated = compleated;
	}

	public Long getUserId() {
		return this.userId;
	}

	public void setUserId(final Long userId) {
		this.userId = userId;
	}

	public Long getClientId() {
		return this.clientId;
	}

	public void setClientId(final Long clientId) {
		this.clientId = clientId;
	}

	public Boolean getCompleated() {
		return this.compleated;
	}

	public void setCompleated(final Boolean compleated) {
		this.compleated = compleated;
	}

	@Override
	public String toString() {
		return "DtoProfile [userId=" + this.userId + ", clientId=" + this.clientId + ", compleated=" + this.compleated + "]";
	}

}
