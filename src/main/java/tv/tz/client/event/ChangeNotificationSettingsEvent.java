/*
 * Carries a NotificationSettings object. Unlike most events here it is mutable through setAlert,
 * so a handler may replace the settings that later handlers see.
 */
package tv.tz.client.event;

import tv.tz.catalog.user.settings.NotificationSettings;

public class ChangeNotificationSettingsEvent extends AppEvent {
	private static final long serialVersionUID = 1L;
	
	private NotificationSettings settings;

	public ChangeNotificationSettingsEvent(Object source, NotificationSettings settings) {
		super(source);
		this.settings = settings;
	}

	public NotificationSettings getAlert() {
		return settings;
	}

	/**
	 * The setter's name differs from the field settings; it overwrites the same reference that
	 * getAlert returns.
	 */
	public void setAlert(NotificationSettings settings) {
		this.settings = settings;
	}

}
