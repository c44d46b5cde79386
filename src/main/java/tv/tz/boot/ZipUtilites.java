/*
 * Streams a zip archive entry by entry into a target folder and refuses any entry whose canonical
 * path would land outside it.
 */
package tv.tz.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtilites {

	/** Unpacks every entry of the zip under dir, keeping the entry paths. */
	public static void unZipIt(File zip, File dir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				// Canonical paths resolve "..", so an entry like ../x stops the whole unpack with
				// an IOException; files written before it stay on disk.
				if (!target.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
					throw new IOException("Zip entry is outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					// Reads from a ZipInputStream stop at the end of the current entry, so the
					// copy takes only this entry's bytes.
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
