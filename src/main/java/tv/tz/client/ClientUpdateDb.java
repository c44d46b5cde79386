/*
 * Keeps the client's local database schema version in the DB_VERSION row of the properties table,
 * and supplies the connection, version lookup and sequence repair that the base updater calls.
 * createJDBCSource reads the driver, URL, credentials and patch folder from platform resources and
 * opens a connection with auto-commit off. getDBVersion reports 0 when the properties table is
 * absent and reads the stored version otherwise. When only the row is missing, it seeds a version
 * row of 2. updateSequences advances each sequence that lags behind its table's highest id.
 */
package tv.tz.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.AbstractUpdateDB;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

public class ClientUpdateDb extends AbstractUpdateDB {
	
	private static final Logger log = LoggerFactory.getLogger(ClientUpdateDb.class);
	/**
	 * Resolved once, when the instance is created, from the platform current at that moment.
	 */
	ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();

	@Override
	public void updateDBVersion(long newVersion) throws Exception {
		String version = String.valueOf(newVersion);
		
		Statement inserVerrSt = null;
		try {
			PreparedStatement statement = dbConnection.prepareStatement("select * from properties where prop_name = 'DB_VERSION'");
			ResultSet query = statement.executeQuery();
			if(query.next()){
				inserVerrSt = dbConnection.createStatement();
				// The version comes from a long, so only digits and an optional minus sign reach
				// the SQL text.
				inserVerrSt.executeUpdate(new StringBuilder().append("update properties set prop_value = '").append(version)
						.append("' where prop_name= 'DB_VERSION'").toString());
			}else{
				inserVerrSt = dbConnection.createStatement();
				inserVerrSt.executeUpdate(new StringBuilder().append("insert into properties values next value for properties_seq,'DB_VERSION', '").append(version)
						.append("'").toString());
			}
		} catch (SQLSyntaxErrorException e) {
			log.warn(new StringBuilder().append("Clean DB ").append(e.getMessage()).toString());
		} catch (SQLException e) {
			log.warn("", e);
		} finally {
			if (inserVerrSt != null) {
				inserVerrSt.close();
			}
		}
	}

	@Override
	protected Connection createJDBCSource() throws Exception {
		try {
			pathDataPathes = resourceManager.getStringResource(ResourceEnum.DB_PATCHES_FOLDER);
			if(pathDataPathes == null){
				log.warn("db path folder not found");
				return null;
			}
			String dbDriver = resourceManager.getStringResource(ResourceEnum.DB_DRIVER);
			String dbUrl = resourceManager.getStringResource(ResourceEnum.DB_URL);
			String dbUser = resourceManager.getStringResource(ResourceEnum.DB_USER);
			String dbPassword = resourceManager.getStringResource(ResourceEnum.DB_PASSWD);
			Class.forName(dbDriver);
			Connection connection = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			// Auto-commit is off, so changes persist only through explicit commits such as those
			// in updateSequences.
			connection.setAutoCommit(false);
			return connection;
		} catch (Exception e) {
			log.warn("", e);
		}
		return null;
	}

	@Override
	protected int getDBVersion() throws Exception {
		// Default reported when the properties table exists but has no DB_VERSION row.
		int versionDB = 2;
		Statement selectSt = null;
		try {
			ResultSet rs = dbConnection.createStatement().executeQuery("select count(1) from information_schema.system_tables where table_name = 'PROPERTIES'");
			rs.next();
			// Exactly one matching row means the properties table exists. Otherwise the database
			// counts as version 0.
			boolean existTable = (rs.getLong(1) == 1L ? true : false);
			if(!existTable){
				return 0;
			}
			rs.close();
			
			selectSt = dbConnection.createStatement();
			ResultSet rset = selectSt.executeQuery("select * from properties where prop_name = 'DB_VERSION'");
			if (rset.next()) {
				// Column 3 holds the value, matching the id, name, value order used by the
				// inserts.
				String data = rset.getString(3);
				versionDB = Integer.parseInt(data);
			} else {
				// Seeds the row from the current maximum id: with max id 7, PROPERTY_SEQ restarts
				// at 8 and the row is inserted with id 8 and value 2.
				rs = dbConnection.createStatement().executeQuery("select max(id) from PROPERTIES");
				rs.next();
				long maxId = rs.getLong(1);
				rs.close();
				dbConnection.createStatement().executeUpdate(new StringBuilder().append("alter sequence public.PROPERTY_SEQ restart with ").append(maxId + 1).toString());
				Statement inserVerrSt = dbConnection.createStatement();
				try {
					inserVerrSt.executeUpdate(new StringBuilder().append("insert into properties values ")
									.append(maxId + 1).append(",'DB_VERSION', '").append(versionDB).append("'").toString());
				} catch (SQLException e) {
					log.warn("", e);
				} finally {
					if (inserVerrSt != null) {
						inserVerrSt.close();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a stored value that is not an integer, reports version 2.
			return 2;
		} finally {
			if (selectSt != null) {
				selectSt.close();
			}
		}
		return versionDB;
	}

	@Override
	protected void updatePostProcess() throws SQLException {
	}

	@Override
	protected void updateSequences() throws Exception {
		// Maps sequences whose table name is not simply the sequence name without _SEQ. Keys are
		// lower case to match seqName.toLowerCase(). PROPERTY_SEQ therefore maps to PROPERTIES,
		// while an unmapped TORRENT_SEQ falls back to TORRENT.
		Map<String, String> wrongNameMappings = new HashMap<String, String>();
		wrongNameMappings.put("client_seq", "client_info");
		wrongNameMappings.put("comment_seq", "comments");
		wrongNameMappings.put("content_rating_seq", "contentrating");
		wrongNameMappings.put("cover_seq", "images");
		wrongNameMappings.put("property_seq", "properties");
		wrongNameMappings.put("session_seq", "client_session_info");
		wrongNameMappings.put("client_session_seq", "client_session_info");
		wrongNameMappings.put("tag_type_seq", "tagtype");
		wrongNameMappings.put("tag_value_set_seq", "tagvalueset");		
		wrongNameMappings.put("relationship_type_set_seq", "relationship_type_constraint");
		wrongNameMappings.put("visual_stype_seq", "visual_style");
		wrongNameMappings.put("torrent_stat_seq", "torrentstatistic");
		wrongNameMappings.put("parent_control_seq", "parentcontrolsettings");

		PreparedStatement stat = dbConnection.prepareStatement("select sequence_name from information_schema.system_sequences");
		ResultSet rs = stat.executeQuery();
		while (rs.next()) {
			String seqName = rs.getString(1);
			// The search is case-sensitive, so only names containing upper-case _SEQ are
			// processed.
			if(seqName.indexOf("_SEQ") == -1){
				continue;
			}
			String tableName = seqName.substring(0, seqName.indexOf("_SEQ"));
		    if(wrongNameMappings.containsKey(seqName.toLowerCase())){
		    	tableName = wrongNameMappings.get(seqName.toLowerCase()).toUpperCase(); 
			}
		    try {
				executeUpdate(BEGIN_TRANSACTION);
				// For an empty table, max(id) + 1 is SQL NULL, which getLong reads as 0, so the
				// sequence is left alone.
				ResultSet rsId = dbConnection.prepareStatement("select max(id) + 1 from " + tableName).executeQuery();
				rsId.next();
				long id = rsId.getLong(1);
				rsId.close();
				
				// Reading NEXT VALUE uses up one value. If max id is 41 and the sequence returns
				// 40, it is restarted at 42.
				ResultSet existSequance = dbConnection.prepareStatement("CALL NEXT VALUE FOR " + seqName).executeQuery();
				existSequance.next();
				long seq = existSequance.getLong(1);
				if (seq < id) {
					dbConnection.createStatement().executeUpdate("ALTER SEQUENCE PUBLIC." + seqName + " RESTART WITH " + id);
					// Commits only after a restart. Sequences left untouched rely on the commit
					// after the loop.
					executeUpdate(COMMIT_TRANSACTION);					
				}
			} catch (Exception e) {
				// A failing table, such as a mapped name that does not exist, is logged and rolled
				// back, and the loop moves on.
				log.warn("Exception on update sequence {} at {}, reason {}", new Object[]{seqName, tableName, e.getMessage()});			
				executeUpdate(ROLLBACK_TRANSACTION);
			}
		}
		executeUpdate(COMMIT_TRANSACTION);
	}

	@Override
	protected void onUpdateFail() throws Exception {
		
	
	}

	@Override
	protected int getMaxPossibleNumber() {
		return 20000;
	}

}
