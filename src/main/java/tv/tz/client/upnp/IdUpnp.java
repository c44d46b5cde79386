/*
 * Holds a composite UPnP id made of a virtual id, a content id and an optional file id, joined by
 * "/". The virtual id itself spans two segments.
 */
package tv.tz.client.upnp;

public class IdUpnp {
    private String virtualId;
    private Long contentId;
    private Integer fileId;
    final public static String DELIMITER = "/";

    public IdUpnp(String virtualId, Long contentId, Integer fileId) {
        this.virtualId = virtualId;
        this.contentId = contentId;
        this.fileId = fileId;
    }

    /**
     * For example, "a/b/42/3" gives virtualId "a/b", contentId 42 and fileId 3. Strings with more
     * than four segments leave all fields null. A non-numeric id segment throws
     * NumberFormatException.
     */
    public IdUpnp(String strUID) {
        String[] uid = strUID.split(DELIMITER);
        int length = uid.length;
        if (1 < length && length < 5) {
            // virtualId spans the first two segments
            this.virtualId = uid[0] + DELIMITER + uid[1];
            this.contentId = Long.valueOf(uid[2]);

            if (uid.length == 4) {
                this.fileId = Integer.valueOf(uid[3]);
            }
        }
    }

    public String getVirtualId() {
        return virtualId;
    }

    public void setVirtualId(String virtualId) {
        this.virtualId = virtualId;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    /**
     * Rebuilds the form the parsing constructor reads, so "a/b/42/3" round-trips. contentId must
     * be set before calling.
     */
    public String getUID() {
        String result = virtualId + DELIMITER + contentId.toString();

        if (null != fileId) {
            result = result + DELIMITER + fileId.toString();
        }
        return result;
    }

}
