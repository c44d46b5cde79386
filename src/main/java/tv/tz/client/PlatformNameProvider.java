/*
 * Any os.name that does not start with mac, Windows included, maps to Linux, and a missing
 * property counts as empty.
 */
package tv.tz.client;

/**
 * Names the platform class suffix for PlatformProvider ("Platform" + name) from the running OS.
 */
public class PlatformNameProvider {

	public static String getCurrentPlatformName() {
		String os = System.getProperty("os.name", "").toLowerCase();
		return os.startsWith("mac") ? "Mac" : "Linux";
	}
}
