/*
 * Runs ClientUpdateDb against an HSQLDB file database under a temporary home and reads the result
 * over plain JDBC. The URL, user and password come from the platform's ResourceManager. Each test
 * first moves user.home, so the URL points into the temporary folder. Each test ends by sending
 * SHUTDOWN, which closes the database files before user.home is put back. One test checks the
 * final DB_VERSION and the seeded rows; the other snapshots counts, settings and sequences and
 * checks that a second run changes none of them.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

/**
 * Brings a database under a temporary user home up to date with the patch scripts named by
 * db.path.folder in app.properties, the way Main does before the DI context starts.
 */
class ClientUpdateDbTest {

	@TempDir
	Path home;

	private String savedHome;

	private ResourceManager resourceManager;

	@BeforeEach
	void useTemporaryHome() {
		savedHome = System.getProperty("user.home");
		// the database folder is resolved under user.home on every URL lookup
		System.setProperty("user.home", home.toString());
		resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
	}

	@AfterEach
	void shutdownAndRestoreHome() throws Exception {
		// SHUTDOWN closes the file database so its files are released. The finally block restores
		// user.home even if the connection fails.
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.execute("SHUTDOWN");
		} finally {
			System.setProperty("user.home", savedHome);
		}
	}

	@Test
	void freshDatabaseEndsAtTheLastScript() throws Exception {
		new ClientUpdateDb().processUpdate();

		// DB_VERSION names the next patch to apply, so it ends one past the last script
		assertEquals(String.valueOf(lastPatchNumber() + 1), dbVersion());
		assertEquals(38L, count("item_type"));
		// a file database under the user's home
		assertTrue(resourceManager.getStringResource(ResourceEnum.DB_URL).startsWith("jdbc:hsqldb:file:" + home));
	}

	@Test
	void secondRunChangesNothing() throws Exception {
		new ClientUpdateDb().processUpdate();
		Map<String, Object> before = snapshot();

		new ClientUpdateDb().processUpdate();

		assertEquals(before, snapshot());
	}

	/**
	 * Probes patch_db_0.sql up to patch_db_99.sql on the class path and keeps the highest number
	 * found, so a gap does not stop the search. It returns -1 if none exist. With scripts 0 to 12,
	 * it returns 12 and the expected DB_VERSION is "13".
	 */
	private int lastPatchNumber() {
		String folder = resourceManager.getStringResource(ResourceEnum.DB_PATCHES_FOLDER);
		int last = -1;
		for (int i = 0; i < 100; i++) {
			if (getClass().getClassLoader().getResource(folder + "/patch_db_" + i + ".sql") != null) {
				last = i;
			}
		}
		return last;
	}

	private Connection connect() throws Exception {
		return DriverManager.getConnection(resourceManager.getStringResource(ResourceEnum.DB_URL),
				resourceManager.getStringResource(ResourceEnum.DB_USER),
				resourceManager.getStringResource(ResourceEnum.DB_PASSWD));
	}

	private String dbVersion() throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select prop_value from properties where prop_name = 'DB_VERSION'")) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	private long count(String table) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from " + table)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Row counts of every table, the settings rows and the sequence positions. */
	private Map<String, Object> snapshot() throws Exception {
		Map<String, Object> res = new TreeMap<>();
		try (Connection c = connect(); Statement st = c.createStatement()) {
			ResultSet tables = st.executeQuery(
					"select table_name from information_schema.tables where table_schema = 'PUBLIC'");
			// Table names are collected into a sorted key set first. Running another query on st
			// would close the tables result set.
			Map<String, Object> names = new TreeMap<>();
			while (tables.next()) {
				names.put(tables.getString(1), null);
			}
			for (String table : names.keySet()) {
				// Quoted so the name is used exactly as stored, upper case included.
				try (Statement cs = c.createStatement(); ResultSet rs = cs.executeQuery("select count(*) from \"" + table + "\"")) {
					rs.next();
					res.put(table, rs.getLong(1));
				}
			}
			try (ResultSet rs = st.executeQuery("select id, prop_name, prop_value from properties order by id")) {
				while (rs.next()) {
					// Keyed by row id, so a setting that is added, duplicated or changed alters
					// the snapshot.
					res.put("properties." + rs.getLong(1), rs.getString(2) + "=" + rs.getString(3));
				}
			}
			try (ResultSet rs = st.executeQuery(
					"select sequence_name, next_value from information_schema.sequences where sequence_schema = 'PUBLIC'")) {
				while (rs.next()) {
					// next_value reveals a second run that draws from a sequence, even if the row
					// counts come out unchanged.
					res.put("seq." + rs.getString(1), rs.getString(2));
				}
			}
		}
		return res;
	}
}
