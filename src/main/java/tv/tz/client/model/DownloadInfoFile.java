/*
 * Presents one chosen file of an existing download: per-file lengths and the share id are read
 * from the wrapped DownloadInfo, and every other getter reads this object's own fields.
 */
package tv.tz.client.model;

import tv.tz.client.stream.ChoiseFile;

public class DownloadInfoFile extends DownloadInfo {
    private final ChoiseFile file;
    private final DownloadInfo downloadInfo;

    public DownloadInfoFile(DownloadInfo downloadInfo, ChoiseFile file) {
        // Own fields start at defaults with an empty file list and are never copied from the
        // wrapped download.
        super();
        this.downloadInfo = downloadInfo;
        this.file = file;
    }

    public ChoiseFile getFile() {
        return file;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public long getCompletedFileLength(String fileName) {
        return downloadInfo.getCompletedFileLength(fileName);
    }

    @Override
    public long getTotalFileLength(String fileName) {
        return downloadInfo.getTotalFileLength(fileName);
    }

    @Override
    public Long getShareId() {
        return downloadInfo.getShareId();
    }
}
