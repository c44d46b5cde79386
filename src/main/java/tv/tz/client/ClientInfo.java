/*
 * Mutable holder of the client's self-description. As a @Named @Singleton bean, one instance is
 * shared by everything that injects it, so values set once are seen by every reader. Every field
 * starts null and changes only through its setter.
 */
package tv.tz.client;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * What this client reports about itself: network addresses, OS and PC name, version and install
 * type. Filled once by AbstractController.initClientInfo.
 */
@Named
@Singleton
public class ClientInfo {

	private String ipAddress;

	private String macAddress;

	private String osName;

	private String pcName;

	/**
	 * Kept apart from txtVersion; nothing here keeps the two in step.
	 */
	private Long version;

	private String txtVersion;

	private Integer installType;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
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
