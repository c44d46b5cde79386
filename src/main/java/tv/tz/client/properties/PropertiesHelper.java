/*
 * Reads a boolean setting. It falls back to the default when the Properties object or the key is
 * missing.
 */
package tv.tz.client.properties;

import java.util.Properties;

public class PropertiesHelper {

    public static boolean getBooleanValue(Properties prop, String name,
	    boolean defaultValue) {
	if (null == prop) {
	    return defaultValue;
	}
	String value = prop.getProperty(name);
	if (null == value) {
	    return defaultValue;
	} else {
	    // Any text other than "true", with case ignored, yields false.
	    return Boolean.valueOf(value);
	}
    }
}
