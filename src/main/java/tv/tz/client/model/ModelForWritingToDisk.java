/*
 * Singleton list of content queued for writing to a disk, keyed by share id, together with the
 * target disk kind and name. addContent wraps a DownloadInfo in a WrittenContent together with a
 * mini anthology built by ClientAnthologyModel. changeContent replaces an entry's files and size.
 * removeContent and clear drop entries. changeContent, removeContent and clear fire
 * ModelForWritingChanged through the EventDispatcher; addContent fires nothing. The map is created
 * on demand by getMap, getList and addContent or supplied by setList, and removeContent,
 * changeContent and clear expect it to exist already.
 */
package tv.tz.client.model;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ModelForWritingChanged;
import tv.tz.client.view.DatalStorageEnum;

@Named
@Singleton
public class ModelForWritingToDisk {

    @Inject
    private EventDispatcher eventDispatcher;

    /**
     * Keys are share ids taken from DownloadInfo.getShareId.
     */
    private Map<Long, WrittenContent> map;

    private DatalStorageEnum diskKind; // тип диска
    private String diskName; // название диска

    @Inject
    private ClientAnthologyModel anthologyModel;

    public Map<Long, WrittenContent> getMap() {
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * возвращает список контента, помещенного на запись
     *
     * @return
     */
    public Collection<WrittenContent> getList() {
        // Returns the map's live values view, so later additions and removals show through it.
        if (map == null) {
            map = new HashMap<>();
        }
        return map.values();
    }

    /**
     * сохраняет список контента, помещенного на запись
     *
     * @param - список
     */
    public void setList(Map<Long, WrittenContent> list) {
        // Replaces the map by reference; passing null makes the next getter or addContent create a
        // fresh one.
        map = list;
    }

    /**
     * тип диска
     *
     * @return - тип
     */
    public DatalStorageEnum getDiskKind() {
        return diskKind;
    }

    public void setDiskKind(DatalStorageEnum diskKind) {
        this.diskKind = diskKind;
    }

    /**
     * имя диска
     *
     * @return
     */
    public String getDiskName() {
        return diskName;
    }

    public void setDiskName(String diskName) {
        this.diskName = diskName;
    }


    /**
     * удалить контент из списка
     *
     * @param contentId
     */
    public void removeContent(Long contentId) {
        // The event fires only if the id was present, so removing an unknown id is silent.
        if (map.containsKey(contentId)) {
            map.remove(contentId);
            fireChanged();
        }
    }

    /**
     * Добавить контент в список
     *
     * @param downloadInfo
     */
    public void addContent(DownloadInfo downloadInfo) {
        if (map == null) {
            map = new HashMap<>();
        }

        // A duplicate share id keeps the existing entry, and no mini anthology is built for it.
        Long catalogId = downloadInfo.getShareId();
        if (!map.containsKey(catalogId)) {
            MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(catalogId);
            map.put(catalogId, new WrittenContent(downloadInfo, miniAnthologyModel));
        }
    }

    public void changeContent(Long contentId, List<File> selectedFiles, long size) {
        WrittenContent writtenContent = map.get(contentId);
        if (writtenContent != null) {
            writtenContent.setFilesToWrite(selectedFiles);
            writtenContent.setSize(size);
            fireChanged();
        }
    }

    /**
     * Очистить список контента
     */
    public void clear() {
        map.clear();
        // The disk name is reset to an empty string, but diskKind keeps its value.
        diskName = "";
        fireChanged();
    }

    private void fireChanged(){
        eventDispatcher.fireEvent(new ModelForWritingChanged(this));
    }
}
