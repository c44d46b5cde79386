/*
 * Stand-in for the fastdi DI library (not served by any registry): the property source of the container.
 * Reads the given property streams in order (a later stream wins; a null stream is skipped).
 */
package fastdi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ValueInjector {
	private final Properties properties = new Properties();

	public ValueInjector(InputStream[] streams) throws IOException {
		for (InputStream stream : streams) {
			if (stream != null) {
				try (InputStream in = stream) {
					properties.load(in);
				}
			}
		}
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

	Properties getProperties() {
		return properties;
	}
}
