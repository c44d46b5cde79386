/*
 * Converts notification settings to and from one semicolon-separated string. buildPropertyValue
 * writes the five fields in a fixed order, and buildSettings reads them back in that same order,
 * so the two must change together. Reading is strict: any bad field falls back to the caller's
 * default instead of giving a partly filled object.
 */
package tv.tz.client.modelstorage.helper;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.user.settings.NotificationSettings;

/**
 * Packs NotificationSettings into the single NOTIFICATION property and back. The value is
 * "serviceWorks;timerWorks;timerMilliSec;newHitsWorks;TYPE,TYPE", content types by constant
 * name, e.g. "true;false;15000;true;MOVIES,SERIALS". A null timer is written as an empty field.
 */
public class NotificationPropertyHelper {

	private static final Logger log = LoggerFactory.getLogger(NotificationPropertyHelper.class);

	/**
	 * Both separators go to String.split as regular expressions. Neither is a metacharacter, and
	 * booleans, integers and enum constant names never contain them.
	 */
	private static final String FIELD_SEPARATOR = ";";

	private static final String TYPE_SEPARATOR = ",";

	/**
	 * Reads a value written by buildPropertyValue. A null value, or one that does not parse,
	 * gives defaultValue itself.
	 */
	public static NotificationSettings buildSettings(String value, NotificationSettings defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// The limit -1 keeps trailing empty fields. "true;false;;true;" splits into 5 parts,
			// while a plain split would drop the empty types field, give 4 parts and fall back to
			// the default.
			String[] fields = value.split(FIELD_SEPARATOR, -1);
			if (fields.length != 5) {
				throw new IllegalArgumentException("expected 5 fields");
			}
			Integer timerMilliSec = fields[2].isEmpty() ? null : Integer.valueOf(fields[2]);
			Set<ContentTypeEnum> contentTypes = new HashSet<ContentTypeEnum>();
			if (!fields[4].isEmpty()) {
				for (String type : fields[4].split(TYPE_SEPARATOR)) {
					// An unknown name, or the empty one in "MOVIES,,SERIALS", makes valueOf throw,
					// and the whole value falls back to the default. A repeated name collapses in
					// the set.
					contentTypes.add(ContentTypeEnum.valueOf(type));
				}
			}
			return new NotificationSettings(contentTypes, parseBoolean(fields[0]), parseBoolean(fields[1]),
					timerMilliSec, parseBoolean(fields[3]));
		} catch (RuntimeException e) {
			log.warn("Unable to read notification settings '{}', defaults used", value, e);
			return defaultValue;
		}
	}

	public static String buildPropertyValue(NotificationSettings settings) {
		StringBuilder value = new StringBuilder();
		value.append(settings.isServiceWorks()).append(FIELD_SEPARATOR);
		value.append(settings.isTimerWorks()).append(FIELD_SEPARATOR);
		if (settings.getTimerMilliSec() != null) {
			value.append(settings.getTimerMilliSec());
		}
		value.append(FIELD_SEPARATOR);
		value.append(settings.isNewHitsWorks()).append(FIELD_SEPARATOR);
		boolean first = true;
		for (ContentTypeEnum type : settings.getContentTypeState()) {
			if (!first) {
				value.append(TYPE_SEPARATOR);
			}
			value.append(type.name());
			first = false;
		}
		return value.toString();
	}

	private static boolean parseBoolean(String value) {
		if ("true".equals(value)) {
			return true;
		}
		if ("false".equals(value)) {
			return false;
		}
		// Stricter than Boolean.parseBoolean, which reads any other text as false; here such text
		// makes the value fall back to the default.
		throw new IllegalArgumentException("not a boolean: " + value);
	}
}
