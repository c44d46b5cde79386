/*
 * Registry of UploadsInfo entries keyed by DownloadInfo id, remembering the most recently added
 * entry. Additions, lookups and removals lock on the map itself. Prototype scope gives each
 * injection point its own instance.
 */
package tv.tz.client.model;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

/**
 * Модель добавления контента
 */
@Named
@Scope("prototype")
public class UploadsModel {

    private Map<Long, UploadsInfo> uploadsInfoByDownloadsInfoId = new HashMap<>();
    private UploadsInfo lastUploadsInfo;

    /**
     * The last entry is cleared when its id matches. Ids are compared by longValue, so equal ids
     * held in different Long objects still match. The argument must be non-null.
     */
    public UploadsInfo removeDownloadInfo(Long downloadInfoId) {
        synchronized (uploadsInfoByDownloadsInfoId) {
            if(lastUploadsInfo != null
                    && lastUploadsInfo.getDownloadInfo().getId().longValue() == downloadInfoId.longValue()) {
                lastUploadsInfo = null;
            }
            return uploadsInfoByDownloadsInfoId.remove(downloadInfoId);
        }
    }

    public void addUploadsInfo(UploadsInfo uploadsInfo) {
        synchronized (uploadsInfoByDownloadsInfoId) {
            // Adding under an existing id replaces the old entry, and the new one becomes the last
            // entry.
            lastUploadsInfo = uploadsInfo;
            uploadsInfoByDownloadsInfoId.put(uploadsInfo.getDownloadInfo().getId(), uploadsInfo);
        }
    }

    /**
     * Read without taking the map's lock.
     */
    public UploadsInfo getLastUploadsInfo() {
        return lastUploadsInfo;
    }

    public UploadsInfo getUploadsInfo(Long downloadInfoId) {
        synchronized (uploadsInfoByDownloadsInfoId) {
            return uploadsInfoByDownloadsInfoId.get(downloadInfoId);
        }
    }

}
