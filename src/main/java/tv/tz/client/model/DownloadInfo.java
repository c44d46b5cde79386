/*
 * Holds the client-side state of one torrent download: its identity, queue place, selected files
 * with their per-file states, and live transfer statistics. Snapshots are merged in through set,
 * which copies settings and then statistics, or through updateTorrentState, which copies only the
 * torrent state and statistics. Per-file length maps are looked up by file name and feed the size
 * totals. The two synchronize methods keep the overall download state and the file states in step,
 * in either direction. Several comparators order downloads for the client queue, for display and
 * by episode order.
 */
package tv.tz.client.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

/**
 * Natural order is by queue position, with null treated as last, and ties are broken by newest
 * addedOn first.
 */
public class DownloadInfo implements Comparable<DownloadInfo> {
    private static final Logger log = LoggerFactory.getLogger(DownloadInfo.class);

    private Long id;

    private Long shareId;

    private DownloadState downloadState;

    private TorrentState torrentState;

    private long upSpeed;

    private long downSpeed;

    // Общий размер торрента
    private long totalLength;

    // Полученная часть торрента
    private long completedLength;

    /**
     * Only sort key of the UI comparator and the tie-breaker in compareTo; a larger value sorts
     * earlier in both.
     */
    private long addedOn;

    private long lastActive;

    private long connected;

    private long peers;

    private boolean external;

    private boolean favorites;

    private String parentFolder;

    private boolean downloaded;

    /**
     * Can become null through setSelectedFiles(null) or by copying from a source whose list is
     * null; getFileCount counts that as zero files.
     */
    private List<DownloadFileState> selectedFiles;

    private List<File> oldSelectedFiles;

    private long seeders;

    private long leechers;

    /**
     * May be null. getQueuePosition passes null through, but compareTo and the client comparator
     * turn null into Integer.MAX_VALUE.
     */
    private Integer queuePosition;

    /**
     * Both per-file maps are read by the file's base name (File.getName), and a missing name reads
     * as 0.
     */
    private Map<String, Long> completedFilesSize;

    private Map<String, Long> totalFilesSize;

    private long downloadedTime;

    private boolean owner;

    public DownloadInfo() {
        this.selectedFiles = new ArrayList<DownloadFileState>();
    }

    /**
     * Goes through set, so torrentState and owner keep their defaults, and selectedFiles stays
     * null when the source list is null.
     */
    public DownloadInfo(DownloadInfo downloadInfo) {
        set(downloadInfo);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
        // A stopped or queued download has no live transfer, so speeds and peer counts are zeroed;
        // lengths, times and per-file maps are kept.
        if (DownloadState.STOPPED == downloadState||DownloadState.QUEUED == downloadState) {
            clearTorrentStatistics();
        }
    }

    public TorrentState getTorrentState() {
        return torrentState;
    }

    public void setTorrentState(TorrentState torrentState) {
        this.torrentState = torrentState;
    }

    public long getUpSpeed() {
        return upSpeed;
    }

    public void setUpSpeed(long upSpeed) {
        this.upSpeed = upSpeed;
    }

    public long getDownSpeed() {
        return downSpeed;
    }

    public void setDownSpeed(long downSpeed) {
        this.downSpeed = downSpeed;
    }

    public long getTotalLength() {
        // Without a per-file size map the stored total is used as is.
        if (totalFilesSize == null) {
            return this.totalLength;
        } else {
            // Sums sizes of available selected files only. Example: a.mkv available at 100 and
            // b.txt unavailable at 50 gives 100; a name missing from the map adds nothing.
            long size = 0l;
            List<DownloadFileState> files = getSelectedFiles();
            for (DownloadFileState downloadFileState : files) {
                if (downloadFileState.isFileAvialable()) {
                    Long tLen = totalFilesSize.get(downloadFileState.getFile().getName());
                    if (tLen != null) {
                        size += tLen;
                    }
                }
            }
            return size;
        }
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getCompletedLength() {
        return completedLength;
    }

    public void setCompletedLength(long completedLength) {
        this.completedLength = completedLength;
    }

    public long getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(long addedOn) {
        this.addedOn = addedOn;
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public long getConnected() {
        return connected;
    }

    public void setConnected(long connected) {
        this.connected = connected;
    }

    public long getPeers() {
        return peers;
    }

    public void setPeers(long peers) {
        this.peers = peers;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(String parentFolder) {
        this.parentFolder = parentFolder;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isFavorites() {
        return favorites;
    }

    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public List<DownloadFileState> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Matches on File.equals and returns the first hit, or null when none matches.
     */
    public DownloadFileState getFileState(File file) {
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (downloadFileState.getFile().equals(file)) {
                return downloadFileState;
            }
        }
        return null;
    }

    /**
     * Matches on base name only, so for two files with the same name in different folders the
     * first in list order wins.
     */
    public DownloadFileState getFileState(String fileName) {
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (downloadFileState.getFile().getName().equals(fileName)) {
                return downloadFileState;
            }
        }
        return null;
    }

    public void setSelectedFiles(List<DownloadFileState> selectedFiles) {
        if (selectedFiles != null) {
            ArrayList<DownloadFileState> arrayList = new ArrayList<DownloadFileState>();
            for (DownloadFileState downloadFileState : selectedFiles) {
                // Each entry is rebuilt through the DownloadFileState copy constructor instead of
                // sharing the caller's list.
                DownloadFileState state = new DownloadFileState(downloadFileState);
                arrayList.add(state);
            }
            this.selectedFiles = arrayList;
        } else {
            this.selectedFiles = null;
        }
    }

    public List<File> getOldSelectedFiles() {
        return oldSelectedFiles;
    }

    public void setOldSelectedFiles(List<File> oldSelectedFiles) {
        this.oldSelectedFiles = oldSelectedFiles;
    }

    public long getSeeders() {
        return seeders;
    }

    public void setSeeders(long seeders) {
        this.seeders = seeders;
    }

    public long getLeechers() {
        return leechers;
    }

    public void setLeechers(long leechers) {
        this.leechers = leechers;
    }

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public Integer getQueuePosition() {
        // Finished or removed downloads report Integer.MAX_VALUE so they sort after every queued
        // one; otherwise the stored value, possibly null, is returned.
        if (!(isDownloaded() || downloadState == DownloadState.REMOVED)) {
            return queuePosition;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Same rule as getQueuePosition, but it reads through the overridable getPosition and also
     * maps null to Integer.MAX_VALUE.
     */
    private Integer getNotDownloadedQueuePosition() {
        if (isDownloaded()) {
            return Integer.MAX_VALUE;
        }
        if (DownloadState.REMOVED == getDownloadState()) {
            return Integer.MAX_VALUE;
        }
        Integer position = getPosition();
        if (position == null) {
            return Integer.MAX_VALUE;
        }
        return position;
    }

    public void setQueuePosition(Integer queuePosition) {
        this.queuePosition = queuePosition;
    }

    @Override
    public int compareTo(DownloadInfo o) {
        // Null positions become Integer.MAX_VALUE, so unqueued downloads sort with finished ones
        // at the end.
        Integer position = getQueuePosition() == null ? Integer.MAX_VALUE : getQueuePosition();
        Integer otherPosition = o.getQueuePosition() == null ? Integer.MAX_VALUE : o
                .getQueuePosition();
        if (position.equals(otherPosition)) {
            // Equal positions put the larger addedOn first. Example: positions 3 and 3 with
            // this.addedOn 100 and o.addedOn 200 returns 1, so this sorts after o.
            return (o.getAddedOn() < getAddedOn() ? -1 : (o.getAddedOn() == getAddedOn() ? 0
                    : 1));
        } else {
            return Integer.compare(position, otherPosition);
        }
    }

    public static Comparator<DownloadInfo> getTorrentClientComparator() {
        return new Comparator<DownloadInfo>() {
            @Override
            public int compare(DownloadInfo o1, DownloadInfo o2) {
                // Orders by the difference of the two positions, so a lower position comes first.
                return o1.getNotDownloadedQueuePosition() - o2.getNotDownloadedQueuePosition();
            }
        };
    }

    public static Comparator<DownloadInfo> getUIComparator() {
        return new Comparator<DownloadInfo>() {
            @Override
            public int compare(DownloadInfo o1, DownloadInfo o2) {
                // Newest addedOn first, ignoring queue position and download state.
                return (o2.getAddedOn() < o1.getAddedOn() ? -1 : (o2.getAddedOn() == o1
                        .getAddedOn() ? 0 : 1));
            }
        };
    }

    @Override
    public String toString() {
        return "DownloadInfo [id=" + id + ", shareId=" + shareId + ", downloadState="
                + downloadState + ", torrentState=" + torrentState + ", upSpeed=" + upSpeed
                + ", downSpeed=" + downSpeed + ", totalLength=" + totalLength
                + ", completedLength=" + completedLength + ", addedOn=" + addedOn
                + ", lastActive=" + lastActive + ", connected=" + connected + ", peers=" + peers
                + ", external=" + external + ", favorites=" + favorites + ", parentFolder="
                + parentFolder + ", downloaded=" + downloaded + ", selectedFiles=" + selectedFiles
                + ", seeders=" + seeders + ", leechers=" + leechers + ", queuePosition="
                + queuePosition + "]";
    }

    /**
     * Settings are copied field by field, then the file lists, then statistics; torrentState and
     * owner are not taken from the source.
     */
    public void set(DownloadInfo copyDownloadInfo) {
        this.id = copyDownloadInfo.id;
        shareId = copyDownloadInfo.shareId;
        this.downloaded = copyDownloadInfo.downloaded;
        this.queuePosition = copyDownloadInfo.queuePosition;
        this.external = copyDownloadInfo.external;
        this.favorites = copyDownloadInfo.favorites;
        this.parentFolder = copyDownloadInfo.parentFolder;
        this.oldSelectedFiles = copyDownloadInfo.oldSelectedFiles == null ? null
                : new ArrayList<File>(copyDownloadInfo.oldSelectedFiles);

        setSelectedFiles(copyDownloadInfo.selectedFiles);
        // Assigned directly rather than through setDownloadState, so statistics are not cleared
        // here and are then copied from the source.
        this.downloadState = copyDownloadInfo.downloadState;

        // Also overwrites addedOn and downloadedTime, which are not live statistics.
        updateTorrentStatistics(copyDownloadInfo);
    }

    /**
     * Merges a status-only snapshot without touching settings or file selections.
     */
    public void updateTorrentState(DownloadInfo copyDownloadInfo) {
        this.torrentState = copyDownloadInfo.torrentState;
        updateTorrentStatistics(copyDownloadInfo);
    }

    private void updateTorrentStatistics(DownloadInfo copyDownloadInfo) {
        this.upSpeed = copyDownloadInfo.upSpeed;
        this.downSpeed = copyDownloadInfo.downSpeed;
        this.totalLength = copyDownloadInfo.totalLength;
        this.completedLength = copyDownloadInfo.completedLength;
        this.addedOn = copyDownloadInfo.addedOn;
        downloadedTime = copyDownloadInfo.downloadedTime;
        this.lastActive = copyDownloadInfo.lastActive;
        this.connected = copyDownloadInfo.connected;
        this.peers = copyDownloadInfo.peers;
        this.seeders = copyDownloadInfo.seeders;
        this.leechers = copyDownloadInfo.leechers;
        // A null map in the source leaves this instance's existing map in place rather than
        // clearing it.
        if (copyDownloadInfo.completedFilesSize != null)
            this.completedFilesSize = new HashMap<String, Long>(copyDownloadInfo.completedFilesSize);
        if (copyDownloadInfo.totalFilesSize != null)
            this.totalFilesSize = new HashMap<String, Long>(copyDownloadInfo.totalFilesSize);
    }

    /**
     * Zeroes only the live counters; lengths, addedOn, lastActive and the per-file maps are
     * untouched.
     */
    public void clearTorrentStatistics() {
        this.upSpeed = 0;
        this.downSpeed = 0;
        this.connected = 0;
        this.peers = 0;
        this.seeders = 0;
        this.leechers = 0;
    }

    /**
     * Hook read by getNotDownloadedQueuePosition; a subclass can override it to change client
     * queue order.
     */
    protected Integer getPosition() {
        return queuePosition;
    }

    public Map<String, Long> getCompletedFileLength() {
        return completedFilesSize;
    }

    /**
     * Returns 0 both when there is no map and when the name is absent.
     */
    public long getCompletedFileLength(String fileName) {
        if (completedFilesSize == null) {
            return 0;
        }
        Long length = completedFilesSize.get(fileName);
        if (length == null) {
            return 0;
        }
        return length;
    }

    public long getTotalFileLength(String fileName) {
        if (totalFilesSize == null) {
            return 0;
        }
        Long length = totalFilesSize.get(fileName);
        if (length == null) {
            return 0;
        }
        return length;
    }

    public static Comparator<DownloadInfo> getSeriesComparator() {
        // Both beans are fetched once, when the comparator is built, not on each comparison.
        final ClientAnthologyModel anthologyModel = AplicationContextHolder
                .getBean(ClientAnthologyModel.class);
        final TorrentDataStorage torrentDataStorage = AplicationContextHolder
                .getBean(TorrentDataStorage.class);
        return new Comparator<DownloadInfo>() {
            @Override
            public int compare(final DownloadInfo o1, final DownloadInfo o2) {
                // If either download is finished, finished ones come first: o1 finished and o2 not
                // gives Boolean.compare(false, true) = -1. Two finished downloads compare as
                // equal.
                if (o1.isDownloaded() || o2.isDownloaded()) {
                    return Boolean.compare(o2.isDownloaded(), o1.isDownloaded());
                }
                Item share1 = o1.getShareId() == null ? null : anthologyModel.getItems()
                        .getById(o1.getShareId());
                Item share2 = o2.getShareId() == null ? null : anthologyModel.getItems()
                        .getById(o2.getShareId());
                // Without both catalogue items there is no episode data, so older addedOn comes
                // first.
                if (share1 == null || share2 == null) {
                    return Long.compare(o1.getAddedOn(), o2.getAddedOn());
                }

                ItemProperty property1 = share1.getProperty(ItemPropertyTypeEnum.ORDER_OF_EPISODES
                        .getId());
                ItemProperty property2 = share2.getProperty(ItemPropertyTypeEnum.ORDER_OF_EPISODES
                        .getId());
                if (property1 == null && property2 == null) {
                    // Порядок серий не задан,
                    // пытаемся сравнить по первому файлу

                    try {
                        // Any failure here, such as a missing INFOHASH property, an unloadable
                        // torrent or an empty file list, falls through to the catch.
                        byte[] torrent1 = torrentDataStorage
                                .getTorrentByInfoHash(share1.getProperty(
                                        ItemPropertyTypeEnum.INFOHASH.getId()).getValue());
                        byte[] torrent2 = torrentDataStorage
                                .getTorrentByInfoHash(share2.getProperty(
                                        ItemPropertyTypeEnum.INFOHASH.getId()).getValue());
                        ITorrent iTorrent1 = TorrentFactory.load(torrent1, false);
                        ITorrent iTorrent2 = TorrentFactory.load(torrent2, false);
                        List<String> filenames1 = iTorrent1.getFilenames();
                        Collections.sort(filenames1);
                        List<String> filenames2 = iTorrent2.getFilenames();
                        Collections.sort(filenames2);
                        // Compares the alphabetically smallest file name of each torrent, so
                        // numbered episode files order by their names.
                        return filenames1.iterator().next().compareTo(filenames2.iterator().next());
                    } catch (Exception e) {
                        log.debug("Exception comparing by series", e);
                        return Long.compare(o1.getAddedOn(), o2.getAddedOn());
                    }
                } else if (property1 != null && property2 != null) {
                    // Значение может содержать несколько номеров через ",",
                    // сравниваем по максимальному
                    List<Integer> list1 = splitToIntegerList(property1.getValue());
                    // An item whose order value has no numeric parts sorts after the other.
                    if (list1.isEmpty()) {
                        return 1;
                    }
                    List<Integer> list2 = splitToIntegerList(property2.getValue());
                    if (list2.isEmpty()) {
                        return -1;
                    }

                    // Example: "3,5" against "4" compares 5 with 4, so the first item sorts later.
                    return Integer.compare(Collections.max(list1), Collections.max(list2));
                } else if (property1 != null) {
                    return -1;
                } else if (property2 != null) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * Splits on commas and keeps only parts that parse as integers. Example: "1,x,3" gives [1, 3];
     * " 2" with a space does not parse and is dropped, and an empty string gives an empty list.
     */
    public static List<Integer> splitToIntegerList(String value) {
        String[] split = value.split("\\,");
        List<Integer> res = new ArrayList<Integer>(split.length);
        for (int i = 0; i < split.length; i++) {
            try {
                res.add(new Integer(split[i]));
            } catch (Throwable e) {
                // нечисловые значения пропускаются
            }
        }
        return res;
    }

    public void setCompletedFileLength(Map<String, Long> completedFilesSize) {
        this.completedFilesSize = completedFilesSize;
    }

    /**
     * Counts only available files, the same as countAvialableFiles except that a null list gives
     * 0.
     */
    public int getFileCount() {
        if (selectedFiles == null) {
            return 0;
        }
        int count = 0;
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (downloadFileState.isFileAvialable()) {
                count++;
            }
        }
        return count;
    }

    public Map<String, Long> getTotalFilesSize() {
        return totalFilesSize;
    }

    public void setTotalFilesSize(Map<String, Long> totalFilesSize) {
        this.totalFilesSize = totalFilesSize;
    }

    /**
     * По статусам файлов - выставляет текущий статус скачивания
     */
    public void synchronizeDownloadStateByFilesState() {
        // A stopped download restarts as soon as any available file is CHOSEN; unavailable files
        // never trigger it.
        if (DownloadState.STOPPED == downloadState) {
            // Запускаем, если есть хотя бы один доступный файл в состоянии CHOSEN
            for (DownloadFileState downloadFileState : selectedFiles) {
                if (downloadFileState.isFileAvialable()
                        && FileStateEnum.CHOSEN == downloadFileState.getState()) {
                    setDownloadState(DownloadState.RUNNING);
                    break;
                }
            }
        } else if (DownloadState.STOPPED != downloadState) {
            // Останавливаем, если все доступные файлы на паузе
            for (DownloadFileState downloadFileState : selectedFiles) {
                // Any available file that is not PAUSED keeps the current state.
                if (downloadFileState.isFileAvialable()
                        && FileStateEnum.PAUSED != downloadFileState.getState()) {
                    return;
                }
            }
            // Reached when no available file is active, including when there are no available
            // files; going through setDownloadState also clears the live statistics.
            setDownloadState(DownloadState.STOPPED);
        }
    }

    /**
     * По текущему статусу скачивания - выставляет статусы файлов
     */
    public void synchronizeFilesStateByDownloadState() {
        // Unavailable files keep their state in both branches.
        if (DownloadState.STOPPED == downloadState) {
            for (DownloadFileState downloadFileState : selectedFiles) {
                if (downloadFileState.isFileAvialable()) {
                    downloadFileState.setState(FileStateEnum.PAUSED);
                }
            }
        } else if (DownloadState.STOPPED != downloadState) {
            // Every state other than STOPPED, including QUEUED and REMOVED, marks available files
            // CHOSEN.
            for (DownloadFileState downloadFileState : selectedFiles) {
                if (downloadFileState.isFileAvialable()) {
                    downloadFileState.setState(FileStateEnum.CHOSEN);
                }
            }
        }
    }

    /**
     * Содержит ли хоть какой-нибудь файл в состоянии CHOSEN
     */
    public boolean containsChosenFiles() {
        // Unlike the synchronize methods, this does not check whether the file is available.
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (FileStateEnum.CHOSEN == downloadFileState.getState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Количество доступных файлов
     */
    public int countAvialableFiles() {
        int res = 0;
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (downloadFileState.isFileAvialable()) {
                res++;
            }
        }
        return res;
    }

    /**
     * Индекс этого файла в видео-файлах
     */
    public int getVideoFileIndex(File file) {
        // Only files whose names Utils.isVideoFile accepts are counted. Example: for [a.mkv,
        // b.txt, c.mkv], c.mkv gives 1.
        int res = 0;
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (Utils.isVideoFile(downloadFileState.getFile().getName())) {
                if (downloadFileState.getFile().equals(file)) {
                    return res;
                }
                res++;
            }
        }
        // When the file is not found, the result equals the number of video files, which is one
        // past the last valid video index.
        return res;
    }

    /**
     * Возвращает стейт видео-файла по его индексу среди видео-файлов
     */
    public DownloadFileState getFileByVideoIndex(int index) {
        // Inverse of getVideoFileIndex; returns null for a negative index or one beyond the last
        // video file.
        DownloadFileState res = null;
        int i = 0;
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (Utils.isVideoFile(downloadFileState.getFile().getName())) {
                if (i == index) {
                    return downloadFileState;
                }
                i++;
            }
        }
        return res;
    }

    /**
     * Индекс файла в списке файлов
     */
    public int getFileIndex(File file) {
        // Position in the whole selected list, video or not; a missing file gives the list size.
        int res = 0;
        for (DownloadFileState downloadFileState : selectedFiles) {
            if (downloadFileState.getFile().equals(file)) {
                return res;
            }
            res++;
        }
        return res;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }
}
