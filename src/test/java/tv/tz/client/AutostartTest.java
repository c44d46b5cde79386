/*
 * Points user.home at a temporary folder, gives the Controller a settings store backed by a map,
 * and calls initAutostarting twice. The first call finds no AUTOSTART row, stores "1" and writes
 * the desktop entry. After the row is set to "0", the second call removes the file. user.home is
 * restored after each test so later tests see the real home.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;

/**
 * Job 27, autostart: on the first start the client stores autostart as on and the Linux platform
 * writes the desktop entry under ~/.config/autostart that starts the launcher; the settings page's
 * "0" (through the same initAutostarting) removes it.
 */
class AutostartTest {

	/**
	 * Read when the instance is created, before the test moves the property.
	 */
	private final String userHome = System.getProperty("user.home");

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	void firstStartTurnsAutostartOnAndTheSettingTurnsItOff(@TempDir Path home) throws Exception {
		System.setProperty("user.home", home.toString());
		// the settings rows, kept in the database in the client
		Map<ClientPropertyEnum, String> rows = new EnumMap<ClientPropertyEnum, String>(ClientPropertyEnum.class);
		Controller controller = new Controller();
		// The map-backed store lets the test read what the controller wrote and set the value that
		// the second call reads.
		controller.propertiesStorage = new ClientPropertiesStorage() {
			@Override
			public String getProperty(ClientPropertyEnum clientProperty) {
				return rows.get(clientProperty);
			}

			@Override
			public void setProperty(ClientPropertyEnum clientProperty, String value) {
				rows.put(clientProperty, value);
			}
		};
		// Resolved from the temporary home, so the assertions never touch the real autostart
		// folder.
		File entry = home.resolve(".config/autostart/tzclient.desktop").toFile();

		controller.initAutostarting();

		assertEquals("1", rows.get(ClientPropertyEnum.AUTOSTART));
		assertTrue(entry.isFile());
		String text = new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("[Desktop Entry]\n"), text);
		// The entry runs the launcher class with %u, the desktop-entry field code for a URL
		// argument.
		assertTrue(text.contains("\"tv.tz.boot.Launcher\" %u\n"), text);

		rows.put(ClientPropertyEnum.AUTOSTART, "0");
		controller.initAutostarting();

		assertFalse(entry.exists());
	}
}
