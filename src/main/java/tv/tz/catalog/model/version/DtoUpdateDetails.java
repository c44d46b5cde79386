/*
 * Serializable holder describing a client update: the newer numeric version, a flag saying whether
 * an update is needed, separate update URLs for Mac and Windows, and a version string. No field is
 * derived from another, so callers must set each one themselves.
 */
package tv.tz.catalog.model.version;

import java.io.Serializable;

public class DtoUpdateDetails implements Serializable {

	private static final long serialVersionUID = -4601403469332559362L;

	private Long newClientVersion;

	/**
	 * Primitive boolean, so a new instance reports false until setNeedToUpdate is called, while
	 * the Long and String fields start as null.
	 */
	private boolean needToUpdate;

	private String updateUrlMac;

	private String updateUrlWin;

	/**
	 * Kept apart from newClientVersion; MakeClientVersion.stringToLong shows how a dotted string
	 * maps to such a number by dropping its dots.
	 */
	private String stringVersion;

	public Long getNewClientVersion() {
		return newClientVersion;
	}

	public void setNewClientVersion(Long newClientVersion) {
		this.newClientVersion = newClientVersion;
	}

	public boolean isNeedToUpdate() {
		return needToUpdate;
	}

	public void setNeedToUpdate(boolean needToUpdate) {
		this.needToUpdate = needToUpdate;
	}

	public String getUpdateUrlMac() {
		return updateUrlMac;
	}

	public void setUpdateUrlMac(String updateUrlMac) {
		this.updateUrlMac = updateUrlMac;
	}

	public String getUpdateUrlWin() {
		return updateUrlWin;
	}

	public void setUpdateUrlWin(String updateUrlWin) {
		this.updateUrlWin = updateUrlWin;
	}

	public String getStringVersion() {
		return stringVersion;
	}

	public void setStringVersion(String stringVersion) {
		this.stringVersion = stringVersion;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("DtoUpdateDetails [newClientVersion=")
				.append(newClientVersion).append(", needToUpdate=")
				.append(needToUpdate).append(", updateUrlMac=")
				.append(updateUrlMac).append(", updateUrlWin=")
				.append(updateUrlWin).append(", stringVersion=")
				.append(stringVersion).append("]").toString();
	}

}
