/*
 * Lists the settings sections in a fixed order, each with a display caption returned by getName().
 */
package tv.tz.client.view.settings;

public enum SettingsButtons {
	
	PROFILE("Профиль пользователя"),
	SUBSCRIPTIONS("Подписки"),
	DOWNLOADS("Загрузка"),
	NOTIFICATION("Подписка"),
	COLLECTION("Настройки коллекции"), 
	PARENTAL_CONTROL("Родительский контроль"),
	CHANGE_PASSWORD("Смена пароля"),
	UPNP_SERVER("UPnP"),
	WRITE_TO_DISK("Запись на диск"),
	AUTO_START("Автозапуск"),
	PLAYERS("Медиаплеер");
	
	/**
	 * Caption text, separate from Enum.name(), which still returns the constant identifier such as
	 * PROFILE.
	 */
	private String name;
	
	public String getName() {
		return name;
	}
	
	SettingsButtons(String name) {
		this.name = name;
	}

}
