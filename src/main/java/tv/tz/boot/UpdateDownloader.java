/*
 * Static helpers fetch and parse the update properties and turn their keys into download URLs and
 * target files. An instance holds a list of files and the installed version; executeUpdate
 * downloads each file into lib/<major>, unpacks and removes zip archives, then shows a restart
 * dialog.
 */
package tv.tz.boot;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Reads the update properties that the update URL serves and downloads update files into the
 * per-major lib folders of {@link ClientUpdater#HOME_LIB_FOLDER}.
 */
public class UpdateDownloader {
	private final ClientUpdatingType type;
	private final List<String> files;
	private final Version currentVersion;

	/**
	 * files and currentVersion are kept by reference; type appears only in the final dialog.
	 */
	public UpdateDownloader(ClientUpdatingType type, List<String> files, Version currentVersion, Version clientVersion) {
		this.type = type;
		this.files = files;
		this.currentVersion = currentVersion;
	}

	/**
	 * No answer from the update URL is a network problem; an answer other than 200 means the
	 * server is under technical works.
	 */
	public static Properties downloadUpdateProperties(String updateUrl) throws CheckForUpdateException {
		HttpURLConnection connection;
		int code;
		try {
			connection = (HttpURLConnection) new URL(updateUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// getResponseCode sends the request, so any I/O failure up to here, the 10 s timeouts
			// included, counts as no answer.
			code = connection.getResponseCode();
		} catch (IOException e) {
			throw new CheckForUpdateException(UpdaterResponseType.NETWORK_PROBLEMS, "No answer from " + updateUrl, e);
		}
		// Any status other than 200, e.g. 404 or 503, is TECHNICAL_WORKS.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new CheckForUpdateException(UpdaterResponseType.TECHNICAL_WORKS, "Update URL answered " + code, null);
		}
		Properties properties = new Properties();
		try (InputStream in = connection.getInputStream()) {
			properties.load(in);
		} catch (IOException e) {
			throw new CheckForUpdateException(UpdaterResponseType.NETWORK_PROBLEMS, "Broken answer from " + updateUrl, e);
		}
		// An answer that loads but lacks server.client.version is also TECHNICAL_WORKS, so callers
		// can rely on that key being present.
		if (properties.getProperty(ResourceReader.SERVER_CLIENT_VERSION) == null) {
			throw new CheckForUpdateException(UpdaterResponseType.TECHNICAL_WORKS, "No client version in the answer", null);
		}
		return properties;
	}

	public static List<String> buildMajorUrl(Properties updateProperties) {
		List<String> urls = new ArrayList<String>();
		// Entries are trimmed and blanks dropped: "a.jar, ,b.jar," gives [a.jar, b.jar]; a missing
		// key gives an empty list.
		for (String url : updateProperties.getProperty(ResourceReader.MAJOR_UPDATE_URLS, "").split(",")) {
			if (!url.trim().isEmpty()) {
				urls.add(url.trim());
			}
		}
		return urls;
	}

	public static List<String> buildMinorsUrls(Properties updateProperties, int major, int minor, int build) {
		String pattern = updateProperties.getProperty(ResourceReader.MINOR_UPDATE_URL);
		// The update.minor.url key must be set. The numbers go in as strings so MessageFormat adds
		// no digit grouping: build 1234 stays "1234", not "1,234".
		return Collections.singletonList(MessageFormat.format(pattern, String.valueOf(major), String.valueOf(minor),
				String.valueOf(build)));
	}

	public static File getTargetMinorUpdateFile(int major, String url) {
		// Keeps the text after the last slash: major 3 and ".../files/core.jar" give
		// HOME_LIB_FOLDER/3/core.jar; a URL without a slash is used whole.
		return new File(new File(ClientUpdater.HOME_LIB_FOLDER, String.valueOf(major)), url.substring(url.lastIndexOf('/') + 1));
	}

	public void downloadFile(String url, File target) throws IOException {
		// Creates the major folder first; an existing file with the same name is overwritten.
		target.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Downloads the new major version's files into its lib folder, then asks for a restart. */
	public void executeUpdate(Window parent) throws IOException {
		for (String url : files) {
			File file = getTargetMinorUpdateFile(currentVersion.getMajor(), url);
			downloadFile(url, file);
			// A zip is unpacked beside itself and then removed, so only its contents stay.
			if (file.getName().endsWith(".zip")) {
				ZipUtilites.unZipIt(file, file.getParentFile());
				file.delete();
			}
		}
		JOptionPane.showMessageDialog(parent, "Version " + currentVersion + " is downloaded (" + type
				+ "). Restart the program to use it.");
	}
}
