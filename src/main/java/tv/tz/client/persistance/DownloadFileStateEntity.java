/*
 * Row mapping for one file's state within a download. The generic JDBC base reads and writes it
 * only through the table name, the parallel column and type arrays, and the index-based
 * getProperty and setProperty.
 */
package tv.tz.client.persistance;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;
import tv.tz.client.model.FileStateEnum;

/**
 * Maps one row of the "download_file_state" table: the state of one file of a download, linked by
 * download_id to downloadinfo.id. Column name, SQL type and property index share one position,
 * and id is last.
 */
public class DownloadFileStateEntity implements AbstractEntity {

    /**
     * Index i here must match index i in types and case i in getProperty and setProperty, so
     * adding a column means changing all four together.
     */
    static final String[] fields = {"download_id", "file_name", "state", "id"};

    static final int[] types = {Types.BIGINT, Types.VARCHAR, Types.INTEGER, Types.BIGINT};

    private Long id;

    private Long downloadId;

    private String fileName;

    private FileStateEnum state;

    @Override
    public String getTableName() {
        return "download_file_state";
    }

    @Override
    public String[] getColumnNames() {
        return fields;
    }

    @Override
    public int[] getColumnTypes() {
        return types;
    }

    @Override
    public Object getProperty(int i) {
        // Returns the value to bind for column i; any index outside 0 to 3 gives null.
        switch (i) {
            case 0:
                return downloadId;
            case 1:
                return fileName;
            case 2:
                // stored as the enum ordinal, like downloadinfo.download_state
                return state == null ? null : state.ordinal();
            case 3:
                return id;
            default:
        }
        return null;
    }

    @Override
    public void setProperty(int i, Object value) {
        switch (i) {
            case 0:
                // The casts expect a Long for the BIGINT columns and an Integer for state; any
                // other class throws ClassCastException.
                downloadId = (Long) value;
                break;
            case 1:
                fileName = (String) value;
                break;
            case 2:
                // The stored int indexes FileStateEnum.values(). Reordering or removing constants
                // changes what old rows mean, and an ordinal past the end throws
                // ArrayIndexOutOfBoundsException.
                state = value == null ? null : FileStateEnum.values()[(Integer) value];
                break;
            case 3:
                id = (Long) value;
                break;
            default:
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FileStateEnum getState() {
        return state;
    }

    public void setState(FileStateEnum state) {
        this.state = state;
    }
}
