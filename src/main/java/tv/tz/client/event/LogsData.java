/*
 * Mutable holder of a support request. It is built either whole through the eight-argument
 * constructor or field by field after the empty one, which leaves every object field null and info
 * false. The content id and share ids have only setters, and the phone is set only through the
 * constructor because there is no setPhone.
 */
package tv.tz.client.event;

import java.io.File;
import java.util.Collection;

/**
 * A support request: contact fields, the message text, an optional attached file, the content it
 * is about, and whether the client's logs and diagnostics go with it (info).
 */
public class LogsData {

	private File file;

	private String city;

	private String theme;

	private String name;

	private String phone;

	private String email;

	private String message;

	private boolean info;

	private Long anthologyId;

	/**
	 * Kept as given, not copied, so later changes the caller makes to the collection show through.
	 */
	private Collection<Long> shareIds;

	public LogsData() {
	}

	public LogsData(File file, String city, String theme, String name, String phone, String email,
			String message, boolean info) {
		this.file = file;
		this.city = city;
		this.theme = theme;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.message = message;
		this.info = info;
	}

	/**
	 * Adds text to the end of the message; a null message counts as empty.
	 */
	public void appendMessage(String text) {
		// No separator is added: "Hi" plus " there" gives "Hi there", null plus "x" gives "x", and
		// appending null to "Hi" gives "Hinull".
		if (message == null) {
			message = text;
		} else {
			message = message + text;
		}
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isInfo() {
		return info;
	}

	public void setInfo(boolean info) {
		this.info = info;
	}

	public Long getAnthologyId() {
		return anthologyId;
	}

	public void setAnthologyId(Long anthologyId) {
		this.anthologyId = anthologyId;
	}

	public Collection<Long> getShareIds() {
		return shareIds;
	}

	public void setShareIds(Collection<Long> shareIds) {
		this.shareIds = shareIds;
	}

}
