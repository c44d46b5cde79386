/*
 * Connection pool whose JDBC URL is read from the platform resource manager once the container
 * calls init, and which can ask the database to shut down. resourceManager is looked up when the
 * bean is constructed, so a current platform must exist before then.
 */
package tv.tz.client.persistance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Statement;

import javax.annotation.PostConstruct;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.PlatformProvider;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

public class HSQLDS extends BasicDataSource {

	private static final Logger log = LoggerFactory.getLogger(HSQLDS.class);
	ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();

	@PostConstruct
	public void init() {
		String url = resourceManager.getStringResource(ResourceEnum.DB_URL);
		try {
			log.debug("Init HSQLDS: {}", url);
			// The configured URL is percent-decoded first, e.g. "%20" becomes a space; if decoding
			// throws, the URL stays unset and only an error is logged.
			this.setUrl(URLDecoder.decode(url, "UTF-8"));			
		} catch (UnsupportedEncodingException e) {
			log.error("", e);
		}
	}

	public void shutdown() throws Exception {
		Statement statement = this.getConnection().createStatement();
		// SHUTDOWN is the HSQLDB command that closes the database engine; it runs on a connection
		// borrowed from this pool.
		statement.execute("SHUTDOWN");
	}
	
}
