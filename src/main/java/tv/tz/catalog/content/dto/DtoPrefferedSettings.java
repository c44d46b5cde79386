/*
 * Groups a map from Long keys to sets of Long values, kept as preferedQuality, with a
 * DtoNotificationSettings value in one serializable object. Both fields start null and change only
 * through their setters.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class DtoPrefferedSettings implements Serializable {

	private static final long						serialVersionUID	= 6193591901982521589L;

	/**
	 * The map and its sets are stored and returned as given, so every holder shares them.
	 */
	private Map<Long, Set<Long>>					preferedQuality;
	private DtoNotificationSettings					notificationSettings;

	public DtoNotificationSettings getNotificationSettings() {
		return notificationSettings;
	}

	public void setNotificationSettings(DtoNotificationSettings notificationSettings) {
		this.notificationSettings = notificationSettings;
	}

	public Map<Long, Set<Long>> getPreferedQuality() {
		return preferedQuality;
	}

	public void setPreferedQuality(Map<Long, Set<Long>> preferedQuality) {
		this.preferedQuality = preferedQuality;
	}

}
