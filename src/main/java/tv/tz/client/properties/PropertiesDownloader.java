/*
 * Fetches a properties document from a URL, retrying the connection and load up to three times; if
 * every attempt fails it logs the error and returns null instead of throwing.
 */
package tv.tz.client.properties;

import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesDownloader {

    protected static final Logger log = LoggerFactory
    .getLogger(PropertiesDownloader.class);

    public static Properties downloadProperties(String propertiesUrl) {
        try {
            Properties updateProperties = new Properties();
            // Attempts are numbered 0, 1 and 2. A failure at attempt 2 is rethrown to the outer
            // catch, which turns it into a null result.
            for (int attempt = 0;; attempt++) {
                try {
                    URL url = new URL(propertiesUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    updateProperties.load(connection.getInputStream());
                    // Leaving the loop on the first successful load means a later attempt never
                    // overwrites its entries.
                    break;
                } catch (Exception e) {
                    log.debug("Unable to load properties", e);
                    if (attempt == 2) {
                        throw e;
                    }
                }
            }
            return updateProperties;
        } catch (Exception e) {
            log.debug("Exception on load properties", e);
        }
        return null;
    }

}
