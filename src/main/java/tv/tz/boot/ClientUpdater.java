/*
 * A single eager instance reads the client version and the properties URL from the current
 * platform's ResourceManager on every call, downloads the properties through PropertiesDownloader,
 * and holds a replaceable list of news providers. Nothing is cached, so each call sees the
 * platform and resources as they are at that moment.
 */
package tv.tz.boot;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import tv.tz.client.PlatformProvider;
import tv.tz.client.news.INewsProvider;
import tv.tz.client.properties.PropertiesDownloader;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

/**
 * The launcher's side of updating: the server properties the client reads on start and on every
 * update check, the news providers, and the version that is installed.
 */
public class ClientUpdater {
	/** Per-major-version lib folders of the installed client. */
	public static final String HOME_LIB_FOLDER = System.getProperty("user.home") + File.separator + ".tzclient"
			+ File.separator + "lib";

	/**
	 * Created at class load, so getInstance never returns null and needs no locking.
	 */
	private static final ClientUpdater instance = new ClientUpdater();

	/**
	 * Starts empty; setNewsProviders swaps the list by reference, and getNewsProviders hands out
	 * that same live list.
	 */
	private List<INewsProvider> newsProviders = new ArrayList<INewsProvider>();

	public static ClientUpdater getInstance() {
		return instance;
	}

	private ResourceManager resources() {
		return PlatformProvider.getCurrentPlatform().getResourceManager();
	}

	/** The server properties from the URL that the settings name (properties.url); null when it can't be read. */
	public Properties getNewsProperties() {
		return PropertiesDownloader.downloadProperties(resources().getStringResource(ResourceEnum.PROPERTIES_URL));
	}

	public Collection<INewsProvider> getNewsProviders() {
		return newsProviders;
	}

	public void setNewsProviders(List<INewsProvider> newsProviders) {
		this.newsProviders = newsProviders;
	}

	public String getClientVersion() {
		return resources().getStringResource(ResourceEnum.VERSION_TEXT);
	}
}
