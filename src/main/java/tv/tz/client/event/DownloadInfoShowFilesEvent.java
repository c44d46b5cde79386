/*
 * Event that passes one DownloadInfo from its sender to listeners. The reference is final, set
 * once and returned unchanged by the getter.
 */
package tv.tz.client.event;

import tv.tz.client.model.DownloadInfo;

public class DownloadInfoShowFilesEvent extends AppEvent {
    
    private static final long serialVersionUID = -1607135832338122552L;

    private final DownloadInfo downloadInfo;
    
    public DownloadInfoShowFilesEvent(Object source, DownloadInfo downloadInfo) {
        super(source);
        this.downloadInfo = downloadInfo;
    }
    
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

}
