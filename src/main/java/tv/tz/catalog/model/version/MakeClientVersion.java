/*
 * Static helpers that turn a dotted version string into a number and cut the last three digits off
 * a numeric version.
 */
package tv.tz.catalog.model.version;

public class MakeClientVersion {
	
	public static long stringToLong(String version) {
		// Removes every dot and parses what is left, so "1.2.345" becomes 12345; a null input or
		// any non-digit character throws.
		long clientVersion = Long.valueOf(version.replace(".", ""));
		return clientVersion;
	}
	
	public static long getMainVersion(Long version) {
		String strVersion = version.toString();
		// Drops the last three characters, so 12345 becomes "12" and returns 12; a value with
		// three or fewer digits throws.
		strVersion = strVersion.substring(0, strVersion.length() - 3);
		return Long.valueOf(strVersion);
	}
	
}
