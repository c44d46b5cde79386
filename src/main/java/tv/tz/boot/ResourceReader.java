package tv.tz.boot;

/**
 * Keys of the update properties that the update URL serves.
 */
public class ResourceReader {
	/** The client version the server offers, "major.minor.build". */
	public static final String SERVER_CLIENT_VERSION = "server.client.version";
	/** Files of a major update, comma separated. */
	public static final String MAJOR_UPDATE_URLS = "update.major.urls";
	/** Build update archive; {0} {1} {2} stand for the installed major, minor and build. */
	public static final String MINOR_UPDATE_URL = "update.minor.url";
}
