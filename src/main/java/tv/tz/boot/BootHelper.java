/*
 * Static helpers for the boot code: splitting a dotted version string and deleting a folder tree
 * children first.
 */
package tv.tz.boot;

import java.io.File;

public class BootHelper {

	/** Splits "major.minor.build" into its parts. */
	public static String[] getVersion(String version) {
		return version.trim().split("\\.");
	}

	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFolder(file);
			}
		}
		folder.delete();
	}
}
