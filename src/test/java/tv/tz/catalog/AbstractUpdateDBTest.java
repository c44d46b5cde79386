/*
 * Runs an AbstractUpdateDB against an in-memory HSQLDB, with patches from a failing patch folder
 * and every version and post-processing hook stubbed. It checks that onUpdateFail ran and that the
 * film table holds no rows. The setup connection creates the table and counts the rows on the same
 * database the updater opens.
 */
package tv.tz.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Database update: a patch that fails part-way leaves none of its rows behind. */
class AbstractUpdateDBTest {

	private static final String URL = "jdbc:hsqldb:mem:updatedb";

	@Test
	void failedPatchIsRolledBack() throws Exception {
		try (Connection setup = DriverManager.getConnection(URL, "SA", "")) {
			setup.createStatement().executeUpdate("CREATE TABLE film (id INT PRIMARY KEY)");
			// An array, so the anonymous subclass can set the flag from inside.
			boolean[] failed = { false };
			AbstractUpdateDB updater = new AbstractUpdateDB() {
				{
					pathDataPathes = "tv/tz/catalog/failing_patch";
				}

				@Override
				protected int getMaxPossibleNumber() {
					return 3;
				}

				@Override
				protected Connection createJDBCSource() throws Exception {
					Connection c = DriverManager.getConnection(URL, "SA", "");
					// With auto-commit off, the updater's rollback removes the whole patch; with
					// it on, rows written before the failure would already be committed.
					c.setAutoCommit(false);
					return c;
				}

				@Override
				protected int getDBVersion() {
					// Reports version 0, below every patch number up to the maximum of 3.
					return 0;
				}

				@Override
				public void updateDBVersion(long version) {
				}

				@Override
				protected void updateSequences() {
				}

				@Override
				protected void updatePostProcess() {
				}

				@Override
				protected void onUpdateFail() {
					failed[0] = true;
				}
			};
			updater.processUpdate();

			assertTrue(failed[0]);
			ResultSet rs = setup.createStatement().executeQuery("SELECT COUNT(*) FROM film");
			rs.next();
			assertEquals(0, rs.getInt(1));
			// SHUTDOWN drops the in-memory database, so a later test opening the same URL starts
			// empty.
			setup.createStatement().execute("SHUTDOWN");
		}
	}
}
