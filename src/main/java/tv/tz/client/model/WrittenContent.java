/*
 * One entry in the disk-writing list: the DownloadInfo, the files to write, the size and an
 * optional mini anthology. ModelForWritingToDisk creates entries with the second constructor and
 * updates files and size through the setters.
 */
package tv.tz.client.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.tz.client.anthology.MiniAnthologyModel;

public class WrittenContent {

    private DownloadInfo downloadInfo;

    private List<File> filesToWrite;

    private long size;
    private MiniAnthologyModel miniAnthologyModel;

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public List<File> getFilesToWrite() {
        return filesToWrite;
    }

    public void setFilesToWrite(List<File> filesToWrite) {
        this.filesToWrite = filesToWrite;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Keeps the given file list as passed and leaves miniAnthologyModel null.
     */
    public WrittenContent(DownloadInfo downloadInfo, List<File> filesToWrite) {

        this.downloadInfo = downloadInfo;
        this.filesToWrite = filesToWrite;
        size = downloadInfo.getCompletedLength();
    }

    /**
     * Берет на запись только доступные файлы из выбранных
     * @param downloadInfo
     * @param miniAnthologyModel
     */
    public WrittenContent(DownloadInfo downloadInfo, MiniAnthologyModel miniAnthologyModel) {
        this.downloadInfo = downloadInfo;
        this.miniAnthologyModel = miniAnthologyModel;
        filesToWrite = new ArrayList<>();
        // Only selected files reporting isFileAvialable are kept, while the size still comes from
        // the completed length. Example: three selected files with one unavailable give two files
        // and an unchanged size.
        for (DownloadFileState downloadFileState : downloadInfo.getSelectedFiles()) {
            if(downloadFileState.isFileAvialable()){
                filesToWrite.add(downloadFileState.getFile());
            }
        }
        size = downloadInfo.getCompletedLength();
    }

    /**
     * The share id, which is the same key ModelForWritingToDisk uses for its map.
     */
    public Long getId(){
        return downloadInfo.getShareId();
    }

    public String getParentFolder() {
        return downloadInfo.getParentFolder();
    }

    public MiniAnthologyModel getMiniAnthologyModel() {
        return miniAnthologyModel;
    }
}
