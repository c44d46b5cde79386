/*
 * Event that carries a boxed Long share id and a file name string. Both fields are final and fixed
 * at construction.
 */
package tv.tz.client.event;

public class OpenDownloadedContentEvent extends AppEvent {
    
    private static final long serialVersionUID = -1248298964378695755L;
    
    /**
     * The share id is boxed, so it may be null. The event checks neither it nor the file name.
     */
    private final Long shareId;
    
    private final String fileName;
    
    public OpenDownloadedContentEvent(Object source, Long shareId, String fileName) {
        super(source);
        this.shareId = shareId;
        this.fileName = fileName;
    }
    
    public Long getShareId() {
        return shareId;
    }
    
    public String getFileName() {
        return fileName;
    }
}
