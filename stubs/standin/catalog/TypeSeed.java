/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): the type model the
 * catalog runs on. It is the client's own seed: the classpath db_patches are applied to an
 * in-memory HSQLDB through the project's AbstractUpdateDB, and the type ids are read back, so the
 * stand-in hands out the same type ids the client resolves by name.
 */
package standin.catalog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import tv.tz.catalog.AbstractUpdateDB;

class TypeSeed {
	private static final AtomicInteger databases = new AtomicInteger();
	private static TypeSeed shared;

	static class RelationshipTypeRow {
		long id;
		String name;
		long fromTypeId;
		long toTypeId;
	}

	static class ConstraintRow {
		long id;
		int contentType;
		RelationshipTypeRow type;
	}

	final Map<String, Long> itemTypes = new HashMap<String, Long>();
	final Map<String, Long> propertyTypes = new HashMap<String, Long>();
	final Map<Long, String> propertyNames = new HashMap<Long, String>();
	final Map<String, RelationshipTypeRow> relationshipTypes = new HashMap<String, RelationshipTypeRow>();
	final Map<Long, RelationshipTypeRow> relationshipTypesById = new HashMap<Long, RelationshipTypeRow>();
	final Map<Long, ConstraintRow> constraints = new HashMap<Long, ConstraintRow>();
	/** item type id → the property type ids its groups hold */
	final Map<Long, Set<Long>> propertiesOfItemType = new HashMap<Long, Set<Long>>();

	TypeSeed() throws Exception {
		final String url = "jdbc:hsqldb:mem:catalog-standin-" + databases.incrementAndGet();
		new SeedUpdater(url).processUpdate();
		try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
			try (Statement st = connection.createStatement()) {
				ResultSet rs = st.executeQuery("select id, name from item_type");
				while (rs.next()) {
					itemTypes.put(rs.getString(2), rs.getLong(1));
				}
				rs = st.executeQuery("select id, name from item_property_type");
				while (rs.next()) {
					propertyTypes.put(rs.getString(2), rs.getLong(1));
					propertyNames.put(rs.getLong(1), rs.getString(2));
				}
				rs = st.executeQuery("select id, name, from_item_type_id, to_item_type_id from relationship_type");
				while (rs.next()) {
					RelationshipTypeRow row = new RelationshipTypeRow();
					row.id = rs.getLong(1);
					row.name = rs.getString(2);
					row.fromTypeId = rs.getLong(3);
					row.toTypeId = rs.getLong(4);
					relationshipTypes.put(row.name, row);
					relationshipTypesById.put(row.id, row);
				}
				rs = st.executeQuery("select id, rts_id, relationship_type_id from relationship_type_constraint");
				while (rs.next()) {
					ConstraintRow row = new ConstraintRow();
					row.id = rs.getLong(1);
					row.contentType = (int) rs.getLong(2);
					row.type = relationshipTypesById.get(rs.getLong(3));
					constraints.put(row.id, row);
				}
				rs = st.executeQuery("select g.item_type_id, p.item_property_type_id from item_property_type_group g"
						+ " join item_property_type_group_property_types p on p.item_property_type_group_id = g.id");
				while (rs.next()) {
					propertiesOfItemType.computeIfAbsent(rs.getLong(1), id -> new HashSet<Long>()).add(rs.getLong(2));
				}
			}
			try (Statement st = connection.createStatement()) {
				st.execute("SHUTDOWN");
			}
		}
		if (itemTypes.isEmpty()) {
			throw new IllegalStateException("The type seed (classpath db_patches) did not load");
		}
	}

	/** The seed is read once per JVM: it does not change while the program runs. */
	static synchronized TypeSeed shared() throws Exception {
		if (shared == null) {
			shared = new TypeSeed();
		}
		return shared;
	}

	long itemType(String name) {
		Long id = itemTypes.get(name);
		if (id == null) {
			throw new IllegalArgumentException("No item type " + name + " in the seed");
		}
		return id;
	}

	long property(String name) {
		Long id = propertyTypes.get(name);
		if (id == null) {
			throw new IllegalArgumentException("No item property type " + name + " in the seed");
		}
		return id;
	}

	RelationshipTypeRow relationship(String name) {
		RelationshipTypeRow row = relationshipTypes.get(name);
		if (row == null) {
			throw new IllegalArgumentException("No relationship type " + name + " in the seed");
		}
		return row;
	}

	/** Applies the client's classpath patches, as the client's own ClientUpdateDb does, to one database. */
	private static class SeedUpdater extends AbstractUpdateDB {
		private final String url;

		SeedUpdater(String url) {
			this.url = url;
			this.pathDataPathes = "db_patches";
		}

		@Override
		protected int getMaxPossibleNumber() {
			return 100;
		}

		@Override
		protected Connection createJDBCSource() throws Exception {
			Connection connection = DriverManager.getConnection(url, "SA", "");
			connection.setAutoCommit(false);
			return connection;
		}

		@Override
		protected int getDBVersion() throws Exception {
			try (ResultSet rs = dbConnection.createStatement().executeQuery(
					"select count(1) from information_schema.system_tables where table_name = 'PROPERTIES'")) {
				rs.next();
				if (rs.getLong(1) == 0) {
					return 0;
				}
			}
			try (PreparedStatement st = dbConnection.prepareStatement("select prop_value from properties where prop_name = ?")) {
				st.setString(1, "DB_VERSION");
				ResultSet rs = st.executeQuery();
				return rs.next() ? Integer.parseInt(rs.getString(1)) : 0;
			}
		}

		@Override
		public void updateDBVersion(long version) throws Exception {
			try (PreparedStatement st = dbConnection.prepareStatement(
					"insert into properties (id, prop_name, prop_value) values (next value for properties_seq, ?, ?)")) {
				st.setString(1, "DB_VERSION");
				st.setString(2, String.valueOf(version));
				st.executeUpdate();
			}
		}

		@Override
		protected void updateSequences() throws SQLException {
		}

		@Override
		protected void updatePostProcess() {
		}

		@Override
		protected void onUpdateFail() {
		}
	}
}
