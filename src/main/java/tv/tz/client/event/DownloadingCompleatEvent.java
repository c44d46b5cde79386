/*
 * Event that passes a single DownloadInfo to listeners. The final field is assigned once in the
 * constructor, and the getter returns that same reference.
 */
package tv.tz.client.event;

import tv.tz.client.model.DownloadInfo;

public class DownloadingCompleatEvent  extends AppEvent {
    
    private static final long serialVersionUID = 8821599340687106033L;
    
    private final DownloadInfo downloadInfo;
    
    public DownloadingCompleatEvent(Object source, DownloadInfo downloadInfo) {
        super(source);
        this.downloadInfo = downloadInfo;
    }
    
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

}
