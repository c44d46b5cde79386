/*
 * Data access for download rows, adding a bulk delete by share to the generic JDBC base.
 */
package tv.tz.client.persistance;

import java.sql.Types;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

/**
 * Stores the downloads (table "downloadinfo").
 */
@Named
@Singleton
public class DownloadInfoDao extends BaseJdbcDaoImpl<DownloadInfoEntity> {

    public DownloadInfoDao() {
        super(DownloadInfoEntity.class);
    }

    /**
     * Removes every download of the given share; content_info_id holds the share id.
     */
    public void deleteByShareId(Long shareId) {
        // One statement removes every matching row, so all downloads of that share go together;
        // per-file state rows are not touched here.
        update("delete from downloadinfo where content_info_id=?", new Object[] {shareId}, new int[] {Types.BIGINT});
    }
}
