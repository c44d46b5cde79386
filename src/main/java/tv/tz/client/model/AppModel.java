/*
 * Base client session state: the current Login, client id, catalog connection flags and several UI
 * flags. Role checks and user details derive from the Login and return false or null when no Login
 * is set. Subclasses supply the parental control model and may override the empty change hook and
 * the parental age.
 */
package tv.tz.client.model;

import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.model.user.UserEnum;
import tv.tz.client.CatalogSession;
import tv.tz.client.PlatformProvider;
import tv.tz.client.resources.ResourceEnum;

public abstract class AppModel {

	/**
	 * Protected, as is catalogOnline, so subclasses can assign these directly without the setters.
	 */
	protected Long clientId;
	private String newPassword;
	private boolean waitingLogin;
	private CatalogSession catalogSession;
	protected boolean catalogOnline;
	private Login login;
	private Boolean mailSubscription;
	private boolean dictionariesUpdated;
	private boolean sendLogsProcess;

	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		this.login = login;
	}

	public boolean isPartner() {
		if (login == null) {
			return false;
		}
		// The role number is compared with the enum constant's ordinal, so reordering UserEnum
		// changes which users count as partners or admins.
		if (login.getRole().intValue() == UserEnum.PARTNER.ordinal()) {
			return true;
		}
		return false;
	}

	public boolean isAdmin() {
		if (login == null) {
			return false;
		}
		if (login.getRole().intValue() == UserEnum.ADMIN.ordinal()) {
			return true;
		}
		return false;
	}

	public String getLoginName() {
		if (login == null) {
			return null;
		}
		return login.getLogin();
	}

	public Long getUserId() {
		if (login == null) {
			return null;
		}
		return login.getUserId();
	}

	public String getEmail() {
		if (login == null) {
			return null;
		}
		return login.getEmail();
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public boolean isWaitingLogin() {
		return waitingLogin;
	}

	public void setWaitingLogin(boolean waitingLogin) {
		this.waitingLogin = waitingLogin;
	}

	public boolean isCatalogOnline() {
		return catalogOnline;
	}

	public void setCatalogOnline(boolean catalogOnline) {
		this.catalogOnline = catalogOnline;
	}

	public CatalogSession getCatalogSession() {
		return catalogSession;
	}

	public void setCatalogSession(CatalogSession catalogSession) {
		this.catalogSession = catalogSession;
	}

	/**
	 * Empty here, and none of the setters call it.
	 */
	public void fireChanged() {
	}

	public void setMailSubscription(Boolean value) {
		this.mailSubscription = value;
	}

	public Boolean getMailSubscription() {
		return mailSubscription;
	}

	/**
	 * The base version reports no parental age.
	 */
	public Integer getParentalSelectedAge() {
		return null;
	}

	public boolean isDictionariesUpdated() {
		return dictionariesUpdated;
	}

	public void setDictionariesUpdated(boolean dictionariesUpdated) {
		this.dictionariesUpdated = dictionariesUpdated;
	}

	public String getStorageUrl() {
		// Looked up from the current platform's resources on every call, not cached.
		return PlatformProvider.getCurrentPlatform().getResourceManager().getStringResource(ResourceEnum.STATIC_BASE_URL);
	}

	public abstract ParentalControlModel getParentalControlModel();

	public boolean isSendLogsProcess() {
		return sendLogsProcess;
	}

	public void setSendLogsProcess(boolean sendLogsProcess) {
		this.sendLogsProcess = sendLogsProcess;
	}
	
}
