/*
 * Event that carries one primitive long named downloadsInfoId. Because it is primitive and final,
 * it is never null and never changes.
 */
package tv.tz.client.event;

public class DownloadsInfoChangedEvent extends AppEvent {

    private static final long serialVersionUID = 1L;
    
    private final long downloadsInfoId;
    
    public DownloadsInfoChangedEvent(Object source, long downloadsInfoId) {
        super(source);
        this.downloadsInfoId = downloadsInfoId;
    }
    
    public long getDownloadsInfoId() {
        return downloadsInfoId;
    }
}
