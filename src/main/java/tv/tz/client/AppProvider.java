/*
 * Creates the platform object once, by reflection, when the class loads; if that fails,
 * getCurrentPlatform returns null.
 */
package tv.tz.client;

public class AppProvider {
	private static final IAppPlatform platform;
	static {
		IAppPlatform p = null;
		try {
			Class<?> platformClass = Class
					.forName("tv.tz.client.app.platform.AppPlatform");
			p = (IAppPlatform) platformClass.newInstance();
		} catch (Throwable e) {
			e.printStackTrace(System.err);
		}

		platform = p;
	}

	public static IAppPlatform getCurrentPlatform() {
		return platform;
	}
}
