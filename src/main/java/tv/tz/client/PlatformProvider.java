/*
 * Picks the Platform implementation once, when the class loads, and shares it for the rest of the
 * run.
 */
package tv.tz.client;

public class PlatformProvider {
	private static final Platform platform;
	
	static {
		Platform p=null;
		try {
			// With a platform name of "Mac" this loads PlatformMac, which needs a public
			// no-argument constructor. If loading fails, the stack trace is printed and the
			// platform stays null.
			Class<?> platformClass = Class.forName("tv.tz.client.Platform" + PlatformNameProvider.getCurrentPlatformName());
			p = (Platform) platformClass.newInstance();
		} catch (Throwable e) {
			e.printStackTrace(System.err);
		}
		platform=p;
	}

	public static Platform getCurrentPlatform() {
		return platform;
	}
}
