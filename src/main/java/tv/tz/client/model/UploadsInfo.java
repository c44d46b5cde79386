/*
 * Holds the state of adding one piece of content: the DownloadInfo it came from, its raw data with
 * screenshots, whether a new anthology form is being filled, and the dialog used for that. Only
 * the DownloadInfo is set by the constructor; everything else arrives through setters.
 */
package tv.tz.client.model;

import java.util.List;

import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.client.view.AddNewContentDialog;

public class UploadsInfo {

    /**
     * UploadsModel keys entries by this object's id, so it needs a non-null DownloadInfo with an
     * id.
     */
    private DownloadInfo downloadInfo;

    /**
     * true если заполняется анкета для нового аниме
     */
    private boolean newAnthology;
    /**
     * диалоги добавления аниме, необходим для добавления анкеты
     */
    private AddNewContentDialog addNewContentDialog;

    private RawData rawData;

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Delegates to rawData, which starts null, so setRawData must have been called before this.
     */
    public List<ContentScreenshots> getScreenshots() {
        return rawData.getScreenshoots();
    }

    public boolean isNewAnthology() {
        return newAnthology;
    }

    public void setNewAnthology(boolean newAnthology) {
        this.newAnthology = newAnthology;
    }

    public AddNewContentDialog getAddNewContentDialog() {
        return addNewContentDialog;
    }

    public void setAddNewContentDialog(AddNewContentDialog addNewContentDialog) {
        this.addNewContentDialog = addNewContentDialog;
    }

    public UploadsInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void setRawData(RawData rawData) {
        this.rawData = rawData;
    }

    public RawData getRawData() {
        return rawData;
    }
}
