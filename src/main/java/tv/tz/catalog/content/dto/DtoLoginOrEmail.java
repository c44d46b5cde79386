/*
 * Holds a login-or-email string and an integer code. The accessors named getLogin and setLogin
 * read and write the loginOrEmail field.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class DtoLoginOrEmail implements Serializable {

	private static final long	serialVersionUID	= -5958485702283078358L;

	private String				loginOrEmail;

	private Integer				code;

	public String getLogin() {
		return loginOrEmail;
	}

	public void setLogin(String login) {
		this.loginOrEmail = login;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

}
