/*
 * Event that carries what starting a download needs: a MiniAnthologyModel, a MultiValueHashMap
 * from Long keys to File values, a selected size and an optional parent folder.
 */
package tv.tz.client.event;

import java.io.File;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.client.anthology.MiniAnthologyModel;

public class EventStartDownloadRest extends AppEvent {
    
    private static final long serialVersionUID = -1673487098800620587L;
    
    private final MiniAnthologyModel contentDetails;
    
    /**
     * Not final, but no setter exists, so it keeps the constructor value. The event does not check
     * it against the files in selectedFiles.
     */
    private long selectedSize;
    
    private final MultiValueHashMap<Long, File> selectedFiles;
    
    private String parentFolder;
    
    /**
     * Leaves parentFolder null, so listeners reading getParentFolder must handle the absence of a
     * folder. The map is stored by reference, not copied.
     */
    public EventStartDownloadRest(Object source, MiniAnthologyModel contentDetails, MultiValueHashMap<Long, File> selectedFiles, long selectedSize) {
        super(source);
        this.contentDetails = contentDetails;
        this.selectedFiles = selectedFiles;
        this.selectedSize = selectedSize;
    }
    
   
 
    /**
     * Does the same as the four-argument constructor and also records parentFolder.
     */
    public EventStartDownloadRest(Object source, MiniAnthologyModel contentDetails, MultiValueHashMap<Long, File> selectedFiles,
            long selectedSize, String parentFolder) {
        super(source);
        this.contentDetails = contentDetails;
        this.selectedFiles = selectedFiles;
        this.selectedSize = selectedSize;
        this.parentFolder = parentFolder;
    }



    public MiniAnthologyModel getContentDetails() {
        return contentDetails;
    }
    
    public MultiValueHashMap<Long, File> getSelectedFiles() {
        return selectedFiles;
    }
    
    public long getSelectedSize() {
        return selectedSize;
    }
    
    public String getParentFolder() {
        return parentFolder;
    }
}
