/*
 * Loads app.properties and version.properties from the context class loader into one Properties
 * object. It then turns ResourceEnum keys into strings or into folders under the platform's user
 * data folder, creating missing folders on each lookup. update merges new properties over the
 * loaded ones, so later lookups see the new values.
 */
package tv.tz.client.resources;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import tv.tz.client.Platform;

public class ResourceManager {

    /**
     * Files load in this order, so a key in version.properties overrides the same key in
     * app.properties.
     */
    private static String[] PROPERTY_FILES = new String[] { "app.properties",
        "version.properties", };
    Properties properties = null;
    private final Platform platform;

    public ResourceManager(Platform platform) {
        this.platform = platform;
        properties = new Properties();
        try {
            for (String filename : PROPERTY_FILES) {
                InputStream stream = Thread.currentThread()
                        .getContextClassLoader().getResourceAsStream(filename);
                try {
                    if (stream != null) {
                        properties.load(stream);
                    } else {
                        System.err.println(new StringBuilder(
                                "Property file not found: ").append(filename)
                                .toString());
                    }
                } finally {
                    if (stream != null)
                        stream.close();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public File getFileResource(ResourceEnum resource) {
        switch (resource) {
        case APP_DATA_FOLDER:
            return getAppDataFolder();
        default:
            // For example, LOG_DIR with value "logs" resolves to userData/appData/logs.
            return getAppDataFolder(getProperty(resource));
        }
    }
    
    public String getStringResource(ResourceEnum resource) {
	switch (resource) {
	case DB_URL:
	    String params = getProperty(ResourceEnum.DB_PARAM);
	    // If the base URL is missing, String.valueOf writes "null" instead of throwing. The result
	    // is the base, then the DB folder path, then any parameters.
	    String res = new StringBuilder(String.valueOf(getProperty(resource))).append(
	            getFileResource(ResourceEnum.DB_DIR)).toString();
	    // Missing or blank parameters add nothing.
	    if (params != null && !params.trim().isEmpty()) {
	        res = new StringBuilder(res).append(params).toString();
	    }
	    return res;

	default:
	    return getProperty(resource);
	}
    }

    public File getFolder(String path) {
	File file = new File(path);
        checkFolder(file);
        return file;
    }
    
    public File getFolder(String path, String file) {
	File folder = getFolder(path);
	folder = new File(folder, file);
        checkFolder(folder);
        return folder;
    }

    protected String getProperty(ResourceEnum resourceEnum) {
        return properties.getProperty(resourceEnum.getPropertyName());
    }

    private File getAppDataFolder() {
        File userDataFolder = platform.getUserDataFolder();
        String appDataFolder = getProperty(ResourceEnum.APP_DATA_FOLDER);
        File file = new File(userDataFolder, appDataFolder);
        checkFolder(file);
        return file;
    }

    private File getAppDataFolder(String folder) {
        File file = new File(getAppDataFolder(), folder);
        checkFolder(file);
        return file;
    }

    /**
     * mkdirs also creates missing parents. Its boolean result is ignored, so a folder that could
     * not be made still comes back as a File.
     */
    private void checkFolder(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void update(Properties newsProperties) {
        // A null input, such as a failed PropertiesDownloader result, leaves the current settings
        // unchanged.
        if (newsProperties == null)
            return;
        properties.putAll(newsProperties);
    }

}
