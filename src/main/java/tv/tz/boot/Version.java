/*
 * Parsed once in the constructor and unchanged afterwards; toString always prints three parts.
 */
package tv.tz.boot;

/**
 * A "major.minor.build" version; missing parts count as 0.
 */
public class Version {
	private final int major;
	private final int minor;
	private final int build;

	public Version(String text) {
		String[] parts = BootHelper.getVersion(text);
		major = part(parts, 0);
		minor = part(parts, 1);
		build = part(parts, 2);
	}

	private static int part(String[] parts, int index) {
		// "1.2" gives 1.2.0 and "1..3" gives 1.0.3; a non-numeric part throws
		// NumberFormatException.
		return index < parts.length && !parts[index].isEmpty() ? Integer.parseInt(parts[index].trim()) : 0;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getBuild() {
		return build;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + build;
	}
}
