/*
 * Maps one row of the downloadinfo table to a plain bean for the generic JDBC layer behind
 * AbstractEntity. The parallel arrays fields and types list each column's name and SQL type.
 * getProperty and setProperty read and write the matching field by that same index. The download
 * state is stored as its enum ordinal, and selectedFiles is kept as one comma-joined string.
 */
package tv.tz.client.persistance;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;
import tv.tz.client.model.DownloadState;

public class DownloadInfoEntity implements AbstractEntity {

    /**
     * The position of a name here is the index that types, getProperty and setProperty all use, so
     * the four must keep the same order; id comes last, at index 12.
     */
    static final String[] fields = {"content_info_id", "parent_folder", "download_state",
            "added",
            "last_activity", "external", "favorites", "downloaded", "selected_files", "queue_position", "owner", "downloaded_time", "id"};

    /**
     * SQL type for the column at the same index in fields; e.g. index 2 (download_state) is
     * INTEGER because the state is written as its ordinal.
     */
    static final int[] types = {Types.BIGINT, Types.VARCHAR, Types.INTEGER, Types.BIGINT,
            Types.BIGINT, Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN, Types.VARCHAR, Types.INTEGER, Types.BOOLEAN, Types.BIGINT, Types.BIGINT};

    private Long id;

    private Long contentInfoId;

    private String parentFolder;

    /**
     * Persisted by ordinal, so reordering or inserting DownloadState constants changes what
     * already-stored rows mean.
     */
    private DownloadState downloadState;

    /**
     * added, lastActivity and downloadedTime are primitive longs, so setProperty with a null value
     * for indexes 3, 4 or 11 throws NullPointerException on unboxing.
     */
    private long added;

    private long lastActivity;

    /**
     * Primitive, unlike favorites, downloaded and owner, so a null at index 5 in setProperty
     * throws NullPointerException rather than being stored.
     */
    private boolean external;

    private Boolean favorites;

    private Boolean downloaded;

    private String selectedFiles;

    private Integer queuePosition;

    private Boolean owner;
    private long downloadedTime;


    @Override
    public String getTableName() {
        return "downloadinfo";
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
        // Returns the value for column index i in fields order, boxing the primitive fields; any
        // index outside 0–12 falls through to return null.
        switch (i) {
            case 0:
                return contentInfoId;
            case 1:
                return parentFolder;
            case 2:
                // Throws NullPointerException if downloadState was never set, so a state must be
                // assigned before the entity is written.
                return downloadState.ordinal();
            case 3:
                return added;
            case 4:
                return lastActivity;
            case 5:
                return external;
            case 6:
                return favorites;
            case 7:
                return downloaded;
            case 8:
                return selectedFiles;
            case 9:
                return queuePosition;
            case 10:
                return owner;
            case 11:
                return downloadedTime;
            case 12:
                return id;
            default:
        }
        return null;
    }

    @Override
    public void setProperty(int i, Object value) {
        // Each value must already be the boxed type for its index (Long, String, Integer or
        // Boolean); any other type throws ClassCastException. An index outside 0–12 is ignored.
        switch (i) {
            case 0:
                contentInfoId = (Long) value;
                break;
            case 1:
                parentFolder = (String) value;
                break;
            case 2:
                // Turns the stored ordinal back into the enum; e.g. 1 gives the second
                // DownloadState constant, and a number past the last constant throws
                // ArrayIndexOutOfBoundsException.
                downloadState = DownloadState.values()[((Integer) value)];
                break;
            case 3:
                added = (Long) value;
                break;
            case 4:
                lastActivity = (Long) value;
                break;
            case 5:
                external = (Boolean) value;
                break;
            case 6:
                favorites = (Boolean) value;
                break;
            case 7:
                downloaded = (Boolean) value;
                break;
            case 8:
                selectedFiles = (String) value;
                break;
            case 9:
                queuePosition = (Integer) value;
                break;
            case 10:
                owner = (Boolean) value;
                break;
            case 11:
                downloadedTime = (Long) value;
                break;
            case 12:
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

    public Long getContentInfoId() {
        return contentInfoId;
    }

    public void setContentInfoId(Long contentInfoId) {
        this.contentInfoId = contentInfoId;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(String parentFolder) {
        this.parentFolder = parentFolder;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getAdded() {
        return added;
    }

    public void setAdded(long added) {
        this.added = added;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    /**
     * Returns the wrapper Boolean, so it can be null when the column was null; unboxing it
     * directly would throw.
     */
    public Boolean isFavorites() {
        return favorites;
    }

    public void setFavorites(Boolean favorites) {
        this.favorites = favorites;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(String selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    /**
     * Appends with a comma separator, starting fresh when nothing is set; e.g. null, then "a",
     * then "b" gives "a,b". Duplicates are appended again.
     */
    public void addSelectedFile(String selectedFile) {
        if (this.selectedFiles != null) {
            this.selectedFiles = this.selectedFiles + "," + selectedFile;
        } else {
            this.selectedFiles = selectedFile;
        }
    }

    public Integer getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(Integer queuePosition) {
        this.queuePosition = queuePosition;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public Boolean getOwner() {
        return owner;
    }

    public void setOwner(Boolean owner) {
        this.owner = owner;
    }
}
