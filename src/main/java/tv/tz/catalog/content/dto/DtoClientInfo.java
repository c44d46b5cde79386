/*
 * Serializable bag of client facts with only boxed or string fields, so any field left unset
 * travels as null.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * Client description sent with REGISTR_CLIENT and CREATE_CLIENT_SESSION; id is the client id
 * the server gave at registration (null before that).
 */
public class DtoClientInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * The address and name fields are plain strings in whatever format the sender chose; nothing
	 * here parses or validates them.
	 */
	private String macAddress;
	private String ipAddress;
	private String osName;
	private String pcName;
	/**
	 * The version is held twice, as a Long and as text; nothing here keeps the two in step.
	 */
	private Long version;
	private String txtVersion;
	/**
	 * Boxed, so an unset install type is null rather than 0.
	 */
	private Integer installType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getPcName() {
		return pcName;
	}

	public void setPcName(String pcName) {
		this.pcName = pcName;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public String getTxtVersion() {
		return txtVersion;
	}

	public void setTxtVersion(String txtVersion) {
		this.txtVersion = txtVersion;
	}

	public Integer getInstallType() {
		return installType;
	}

	public void setInstallType(Integer installType) {
		this.installType = installType;
	}
}
