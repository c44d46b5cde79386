/*
 * Event carrying a content summary and notification settings; unlike most events here, both fields
 * have setters, so any code holding the event can replace them after construction.
 */
package tv.tz.client.event;

import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.anthology.MiniAnthologyModel;

public class ShowNotificationWindowEvent extends AppEvent {
	
	private static final long serialVersionUID = 1L;
	
	private MiniAnthologyModel miniAnthologyModel;
	
	/**
	 * The field and its accessors use the name alertsSettings while the type is
	 * NotificationSettings; the constructor accepts null without complaint.
	 */
	private NotificationSettings alertsSettings;

	public ShowNotificationWindowEvent(Object source, MiniAnthologyModel miniAnthologyModel, NotificationSettings alertsSettings) {
		super(source);
		this.miniAnthologyModel = miniAnthologyModel;
		this.alertsSettings = alertsSettings;
	}

	public MiniAnthologyModel getMiniAnthologyModel() {
		return miniAnthologyModel;
	}

	public void setMiniAnthologyModel(MiniAnthologyModel miniAnthologyModel) {
		this.miniAnthologyModel = miniAnthologyModel;
	}

	public NotificationSettings getAlertsSettings() {
		return alertsSettings;
	}

	public void setAlertsSettings(NotificationSettings alertsSettings) {
		this.alertsSettings = alertsSettings;
	}
}
