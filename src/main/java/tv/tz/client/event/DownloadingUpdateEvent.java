/*
 * Event that reports two long counters, currentDownload and totalDowload, both fixed at
 * construction.
 */
package tv.tz.client.event;

public class DownloadingUpdateEvent  extends AppEvent {
    
    private static final long serialVersionUID = 7704513934182142276L;
    
    private final long currentDownload;
    private final long totalDowload;
    
    /**
     * The two values are not checked against each other, so a current value above the total, or a
     * total of zero, reaches listeners unchanged.
     */
    public DownloadingUpdateEvent(Object source, long currentDownload, long totalDowload) {
        super(source);
        this.currentDownload = currentDownload;
        this.totalDowload = totalDowload;
    }
    
    public long getCurrentDownload() {
        return currentDownload;
    }
    
    public long getTotalDowload() {
        return totalDowload;
    }
}
