/*
 * Event that passes one DownloadInfo to listeners. The final field is set in the constructor, and
 * the getter returns that same reference.
 */
package tv.tz.client.event;

import tv.tz.client.model.DownloadInfo;

public class ExpandDownloadInfoEvent  extends AppEvent {
    
    private static final long serialVersionUID = 1007458787155328654L;
    
    private final DownloadInfo downloadInfo;
    
    public ExpandDownloadInfoEvent(Object source, DownloadInfo downloadInfo) {
        super(source);
        this.downloadInfo = downloadInfo;
    }
    
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
