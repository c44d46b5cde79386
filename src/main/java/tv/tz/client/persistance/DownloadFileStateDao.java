/*
 * Data access for per-file download states, adding a lookup by download to the generic JDBC base.
 */
package tv.tz.client.persistance;

import java.sql.Types;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

/**
 * Stores the per-file states of downloads.
 */
@Named
@Singleton
public class DownloadFileStateDao extends BaseJdbcDaoImpl<DownloadFileStateEntity> {

    public DownloadFileStateDao() {
        super(DownloadFileStateEntity.class);
    }

    /**
     * The states of one download's files in id order, i.e. the order they were created; empty
     * when there are none.
     */
    public List<DownloadFileStateEntity> getByDownloadId(Long downloadId) {
        // A where clause with one placeholder. The value array and the SQL type array run in
        // parallel, one entry per ?.
        return findByQuery("download_id=? order by id", new Object[] {downloadId}, new int[] {Types.BIGINT});
    }
}
