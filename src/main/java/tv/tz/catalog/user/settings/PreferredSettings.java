/*
 * Groups a user's preferred quality mapping, from Long keys to sets of Long values, with their
 * notification settings; both fields start null and are stored and returned by reference.
 */
package tv.tz.catalog.user.settings;

import java.util.Map;
import java.util.Set;

public class PreferredSettings {
	private Map<Long, Set<Long>> preferredQuality;
	private NotificationSettings notificationSettings;

	
	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}
	public void setNotificationSettings(NotificationSettings notificationSettings) {
		this.notificationSettings = notificationSettings;
	}
	public Map<Long, Set<Long>> getPreferredQuality() {
		return preferredQuality;
	}

	public void setPreferredQuality(Map<Long, Set<Long>> preferredQuality) {
		this.preferredQuality = preferredQuality;
	}

}
