/*
 * Applies numbered SQL patch scripts from the classpath to a database, while subclasses supply the
 * connection, the version storage and the hooks. processUpdate opens the connection with
 * createJDBCSource, runs applyPatches and then updatePostProcess, and finally commits and closes
 * the connection. applyPatches reads the stored version and finds the highest patch file. It then
 * applies each existing patch from the stored version upward, storing the next version after each
 * one.
 */
package tv.tz.catalog;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractUpdateDB {

    private static final Logger log = LoggerFactory.getLogger(AbstractUpdateDB.class);

    /**
     * Set only while processUpdate runs; executeUpdate(String) depends on it.
     */
    protected Connection dbConnection;

    /**
     * Classpath folder prefix under which the patch_db_<n>.sql resources are looked up.
     */
    protected String pathDataPathes;

    /**
     * Protected and not final, so subclasses can replace the transaction statement texts.
     */
    protected String BEGIN_TRANSACTION = "START TRANSACTION";

    protected String COMMIT_TRANSACTION = "COMMIT";

    protected String ROLLBACK_TRANSACTION = "ROLLBACK";
    
    public void processUpdate() throws Exception {
		Long versionDB=null;
		if (log.isDebugEnabled())
			log.debug("Start update DB");
		try {			
			dbConnection = createJDBCSource();
		    versionDB = applyPatches();
		    updatePostProcess();
			
		} catch (Exception e) {
			if ( versionDB == null )
			    log.error("Fail to path DB: get current version", e);
			else
			    log.error("Fail to path DB schema: " + versionDB, e);
		} finally {
			// Runs after failures too, so the connection is committed and closed either way, and
			// these calls can still throw.
			if ( dbConnection != null ){
			    dbConnection.commit();
				dbConnection.close();
				dbConnection = null;
			}
		}
	}   

    private long applyPatches() throws Exception {
	
	boolean transactionStarted = false;
	int versionDB;
	try {
	    // patch из sql
	    versionDB = getDBVersion();
	    int maxPathVersion = getMaxPatchVersion(pathDataPathes) + 1;

	    log.info("Current Schema DB version is {}", versionDB);

	    boolean wasPatched = false;
	    // Example: with stored version 3 and patches 3, 4 and 6 present, maxPathVersion is 7.
	    // Patches 3 and 4 store versions 4 and 5, number 5 is skipped, and patch 6 stores 7. With
	    // no patch files the bound is 0 + 1.
	    for ( int i = versionDB ; i < maxPathVersion ; i++ ) {
	    	String sql = getPatchFileForVersion(pathDataPathes, i);
			if (sql != null){
			    log.info("apply patch patch_db_{}.sql....", i);
			    executeUpdate(BEGIN_TRANSACTION);
			    transactionStarted = true;
			    executeUpdate(sql);
			    wasPatched = true;
			    
			    // The patch and the version update commit as separate transactions, so a failure
			    // in updateDBVersion leaves the patch applied with the old version stored.
			    executeUpdate(COMMIT_TRANSACTION);
			    executeUpdate(BEGIN_TRANSACTION);
			    updateDBVersion(i+1);
			    executeUpdate(COMMIT_TRANSACTION);
			    
			    updateSequences();
			    log.info("path {} applied ", i);
			    versionDB = i;
			}  
	    }
	    if ( wasPatched ) {
	    	log.info("update current DB version to " + versionDB);
	    } else {
	    	log.info("DB is up to date " + versionDB);
		}
	} catch (Exception t) {
	    log.warn("Autoupdate DB FAILED ! Rolling back to previous version", t);

	    // Откатываем на предыдущую версию
	    if (transactionStarted) {
		// Only the open transaction is rolled back; patches committed in earlier iterations stay,
		// together with their stored versions.
		executeUpdate(ROLLBACK_TRANSACTION);
	    }
	    onUpdateFail();
	    throw t;
	}
	return versionDB;
    }
    
    private String getPatchFileForVersion(String path, long versionDB) throws Exception {    	
		InputStream is = getClass().getClassLoader().getResourceAsStream(path + "/patch_db_" + versionDB + ".sql");
		if ( is == null ) {
			return null;
		} 
		try {
			return IOUtils.toString(is, "UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Loads each candidate from 0 to getMaxPossibleNumber() - 1 and keeps the highest one present.
	 * Gaps are therefore allowed, and files at or above that bound are ignored.
	 */
	private int getMaxPatchVersion(String path) throws Exception {
		int maxVersion=0;
		for ( int i=0 ; i < getMaxPossibleNumber() ; i++ ) {
			if (getPatchFileForVersion(path, i) != null) {
				maxVersion = i;
			}
		}
		return maxVersion;
	}

	/**
	 * Получение максимально возможного номера.
	 * 
	 * Используется для получения максимальной версии для накатки патчей
	 * 
	 * @return      максимально возможный номер
	 */
	protected abstract int getMaxPossibleNumber();

	protected void executeUpdate(String sql) throws SQLException {
	    	executeUpdate(dbConnection, sql);
	}
	
	/**
	 * Non-SQL exceptions are wrapped in SQLException. A failed close is only logged, so it cannot
	 * replace the statement's own outcome.
	 */
	protected void executeUpdate(Connection conn, String sql)  throws SQLException {
	
		Statement patchStatement = null;
		try {
			patchStatement = conn.createStatement();
			patchStatement.executeUpdate(sql);
		} catch (SQLException e) {
			log.warn("Error on execute sql in DB updater " + sql, e);
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if ( patchStatement != null ) {
				try {
					patchStatement.close();
				} catch (SQLException e) {
					log.warn("Error on execute sql in DB updater", e);
				}
			}
		}
	}
    
    protected abstract Connection createJDBCSource() throws Exception;

    protected abstract int getDBVersion() throws Exception;

    public abstract void updateDBVersion(long version) throws Exception;

    protected abstract void updateSequences() throws Exception;

    protected abstract void updatePostProcess() throws Exception;

    protected abstract void onUpdateFail() throws Exception;
}
