/*
 * Serializable record linking a content id to a torrent infohash, with optional raw torrent file
 * bytes and a server id.
 */
package tv.tz.catalog.content.model;

import java.io.Serializable;

public class TorrentInfo implements Serializable {
	
	/**
	 * A fixed id keeps earlier serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -3971524539164777821L;
	
	private long contentId;
    private String infohash;
    private byte[] torrentFile;
    private long serverId;

    public TorrentInfo() {
    }

    /**
     * Leaves torrentFile null and serverId 0 until their setters run.
     */
    public TorrentInfo(long contentId, String infohash) {
        this.contentId = contentId;
        this.infohash = infohash;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getInfohash() {
        return infohash;
    }

    public void setInfohash(String infohash) {
        this.infohash = infohash;
    }

    /**
     * Returns the stored array itself, so a caller's changes alter this object's bytes.
     */
    public byte[] getTorrentFile() {
        return torrentFile;
    }

    public void setTorrentFile(byte[] torrentFile) {
        this.torrentFile = torrentFile;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // Prints only contentId and infohash; file bytes and server id are left out.
        return new StringBuilder("TorrentInfo [contentId=").append(contentId).append(", infohash=").append(infohash).
                append("]").toString();
    }
}
