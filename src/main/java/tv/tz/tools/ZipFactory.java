/*
 * Writes a zip archive to the file f from two lists of file paths. Each file's bytes are copied
 * into its own entry, named after the file. Names from the first list get a "log_" prefix. A file
 * that cannot be opened or added is logged at debug level and skipped, so the archive holds
 * whatever succeeded.
 */
package tv.tz.tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipFactory {

    private final static Logger log = LoggerFactory.getLogger(ZipFactory.class);

    /**
     * Both lists must be non-null. An existing file f is overwritten. Because entries use only the
     * file name, two paths with the same name produce a duplicate entry; ZipOutputStream rejects
     * it with a ZipException, which is caught and logged.
     */
    public static void createZip(File f, List<String> filesForZip, List<String> _filesForZip) throws IOException {

        ZipOutputStream zipOut = null;

        //create stream to save archive
        zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(f)));

        if (!filesForZip.isEmpty()) {
            for (int i = 0; i < filesForZip.size(); i++) {
                String fileWithPath = filesForZip.get(i);
                File fWP = new File(fileWithPath);
                InputStream in = null;
                try {
                    in = new FileInputStream(fWP);
                    ZipEntry ze = new ZipEntry("log_" + fWP.getName());
                    zipOut.putNextEntry(ze);
                    // A 512 KiB buffer (524288 bytes): a 1,000,000-byte file is copied as 524288
                    // bytes, then 475712, then read returns -1.
                    byte[] buffer = new byte[1024 * 512];
                    int iCount;
                    while ((iCount = in.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, iCount);
                    }
                } catch (Exception e) {
                    log.debug("Error on create zip entity", e);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        }
        if (!_filesForZip.isEmpty()) {
            for (int i = 0; i < _filesForZip.size(); i++) {
                String fileWithPath = _filesForZip.get(i);
                File fWP = new File(fileWithPath);
                InputStream in = null;
                try {
                    in = new FileInputStream(fWP);
                    // Same copy as the first loop, but the entry name has no prefix.
                    ZipEntry ze = new ZipEntry(fWP.getName());
                    zipOut.putNextEntry(ze);
                    byte[] buffer = new byte[1024 * 512];
                    int iCount;
                    while ((iCount = in.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, iCount);
                    }
                } catch (Exception e) {
                    log.debug("Error on create zip entity", e);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        }


        // Closing finishes the last entry and writes the zip directory; without it the archive
        // cannot be read.
        if (zipOut != null) {
            zipOut.close();
        }
    }
}
