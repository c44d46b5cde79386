/*
 * Tracks the client's downloads in three maps, by entry id, by share id and by anthology id, and
 * builds from them the grouped, filtered and sorted list the view shows. addDownloadInfo and
 * removeDownloadInfo keep the maps in step and fire DownloadsInfoChangedEvent. update() turns the
 * maps into groupdeDownloads and downloadsList and inserts file rows after the expanded entry.
 * getDownloadInfoQueue uses the groups that the last update() built to set each entry RUNNING or
 * QUEUED under the download limit. expandedDownloadInfo is shared state that isExpanded may
 * rewrite while update() runs.
 */
package tv.tz.client.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.DownloadsInfoChangedEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.lucene.ClientLuceneIndexer;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.statistic.TorrentDownloadSpeedStatAggregator;
import tv.tz.client.statistic.TorrentUploadSpeedStatAggregator;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.view.catalog.DownloadInfoGrouper;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.lucene.query.AbstractQueryChain;
import tv.tzf.anthology.common.lucene.query.ClientQueryChain;
import tv.tzf.anthology.data.Item;

@Named("downloadsModel")
@Singleton
public class DownloadsModel implements IDownloadsModel {
    
    private static final Logger log = LoggerFactory.getLogger(DownloadsModel.class);
    
    public static final int DEFAULT_DOWNLOADS_COUNT = 3;
        
    /**
     * Main store keyed by DownloadInfo id; its values feed grouping, speed stats and the queue
     * snapshot.
     */
    private Map<Long, DownloadInfo> downloadInfoById = new HashMap<>();
    /** Map: shareId -> downloadInfo */
    private Map<Long, DownloadInfo> downloadInfoByShareId = new HashMap<>();
    /** Map: anthologyId -> downloadInfo per anthology */
    private MultiValueHashMap<Long, DownloadInfo> downloadInfoByAnthologyId = new MultiValueHashMap<>();
    private Map<String, DownloadInfo> downloadInfoByUIDUPnP = new HashMap<>();
    /**
     * Rows for the view: filtered, grouped and sorted entries, followed by DownloadInfoFile rows
     * for the expanded entry; getDownInfos and update() lock on this list.
     */
    private List<DownloadInfo> downloadsList = new ArrayList<>();
    /**
     * Groups built from every stored entry with no filter and no state check; it is rebuilt only
     * by update() and is read by getDownloadInfoQueue.
     */
    private List<DownloadInfo> groupdeDownloads = new ArrayList<>();
    
    /**
     * One mini anthology model per shown entry, keyed by that entry's share id; it is cleared and
     * refilled inside update() under the downloadsList lock.
     */
    private Map<Long, MiniAnthologyModel> miniAnthologiesModels = new HashMap<>();
    
    @Inject
    private EventDispatcher eventDispatcher;
    @Inject
    private ClientContentFilter contentFilter;
    @Inject
    private ClientAnthologyModel anthologyModel;
    @Inject
    private ClientLuceneIndexer indexer;
    @Inject
    private ClientPropertiesStorage propertiesStorage;
    
    @Inject
    private TorrentDownloadSpeedStatAggregator downloadSpeedStatAggregator;
    
    @Inject
    private TorrentUploadSpeedStatAggregator uploadSpeedStatAggregator;
    
    /**
     * Entry whose file rows are shown. isExpanded may swap it for a newly built group that shares
     * a member with it.
     */
    private DownloadInfo expandedDownloadInfo;
    
    private DownloadInfo filesDownloadInfo;
    
    @Inject
    private TorrentDataStorage torrentDataStorage;
    
    @Inject
    private ClientTorrentFactoryWrapper factoryWrapper;
    
    /**
     * Reset to null every time the expanded entry is set.
     */
    private MiniAnthologyModel downloadAnthologyModel;
        
    private Integer expandedOffset;
    
    @Inject
    private WaitTorrentModel waitTorrentModel;
    
    @Inject
    private DownloadFileStorage downloadFileStorage;
    
    public ClientContentFilter getContentFilter() {
		return contentFilter;
	}
    
    /**
     * A copy taken under the lock, so callers can iterate while update() rebuilds the list.
     */
    public List<DownloadInfo> getDownInfos() {
        synchronized (downloadsList) {
            return new ArrayList<>(downloadsList);
        }
    }
    
    /**
     * An entry with no share id, or whose share has no anthology id, is only logged and never
     * stored. This method fires the event but doesn't call update(), so the shown lists keep their
     * old contents until the next rebuild.
     */
    public void addDownloadInfo(DownloadInfo downloadInfo) {
        Long shareId = downloadInfo.getShareId();
        if (shareId == null) {
            log.warn("DownlaodInfo wihtout shareId !!! {}", downloadInfo);
            return;
        }
        
        Long anthologyId = anthologyModel.getAnthologyId(shareId);
        if (anthologyId == null) {
            log.warn("content without anthologyId: {}", downloadInfo);
            return;
        }
        downloadInfoById.put(downloadInfo.getId(), downloadInfo);
        downloadInfoByShareId.put(shareId, downloadInfo);
        
        downloadInfoByAnthologyId.put(anthologyId, downloadInfo);
        
        eventDispatcher.fireEvent(new DownloadsInfoChangedEvent(this, downloadInfo
            .getId()));
    }
    
    public void update() {
        synchronized (groupdeDownloads) {
            groupdeDownloads.clear();
            
            // Unlike the shown list, this grouping also takes REMOVED entries and ignores the
            // content filter.
            DownloadInfoGrouper downloadInfosGroup = new DownloadInfoGrouper(anthologyModel, new ArrayList<>(downloadInfoById.values()));
            groupdeDownloads.addAll(downloadInfosGroup.getElements());
        }
        synchronized (downloadsList) {
            downloadsList.clear();
            miniAnthologiesModels.clear();
            
            List<DownloadInfo> tmpList = new ArrayList<>();
            
            // The filter's limit is set to Integer.MAX_VALUE before the query chain is built from
            // it, and it keeps that value afterwards.
            contentFilter.setLimit(Integer.MAX_VALUE);
            
            Collection<DownloadInfo> values = null;
            
            ContentTypeEnum contentType = contentFilter.getContentType();
            
            AbstractQueryChain clientQueryChain = new ClientQueryChain(contentFilter);
            List<Long> searchResult = indexer.search(clientQueryChain, null);
            // A null result means no search applies and every stored entry is a candidate. For a
            // result of anthologies [7, 9], the entries of 7 and 9 are collected, and an id with
            // no entries adds nothing.
            if (searchResult != null) {
                values = new ArrayList<>();
                for (Long anthologyId : searchResult) {
                    Collection<DownloadInfo> downloadInfoList = downloadInfoByAnthologyId.values(anthologyId);
                    if (downloadInfoList != null) {
                        values.addAll(downloadInfoList);
                    }
                }
            } else {
                values = downloadInfoById.values();
            }
            
            for (DownloadInfo downloadInfo : values) {
                if (downloadInfo.getDownloadState() == DownloadState.REMOVED) {
                    continue;
                }
                // With no content type chosen, every non-removed candidate is kept; otherwise only
                // entries whose share has that type are kept.
                if (contentType == null) {
                    tmpList.add(downloadInfo);
                } else if (anthologyModel.getContentType(downloadInfo.getShareId()) == contentType) {
                    tmpList.add(downloadInfo);
                }
            }
            DownloadInfoGrouper downloadInfosGroup = new DownloadInfoGrouper(anthologyModel, tmpList);
            downloadsList.addAll(downloadInfosGroup.getElements());
            
            for (DownloadInfo d : downloadsList) {
                Long shareId = d.getShareId();
                // A group's mini model covers all of its member shares, and a single entry's model
                // covers only its own share.
                if (d instanceof DownloadInfoGroup) {
                    miniAnthologiesModels.put(shareId, anthologyModel.buildMiniAnthologyModel(shareId, ((DownloadInfoGroup)d).getSharesId()));
                } else {
                    miniAnthologiesModels.put(shareId, anthologyModel.buildMiniAnthologyModel(shareId, Arrays.asList(shareId)));
                }
            }
            // The list is sorted before file rows are inserted, so each row stays directly below
            // its parent.
            Collections.sort(downloadsList, DownloadInfo.getUIComparator());
            
            if (expandedDownloadInfo == null) {
                return;
            }
            
            // file rows of the expanded download are inserted right after it
            for (int i = 0; i < downloadsList.size(); i++) {
                DownloadInfo downloadInfo = downloadsList.get(i);
                
                // For group rows, isExpanded may rebind expandedDownloadInfo to this freshly built
                // group.
                if (!isExpanded(downloadInfo)) {
                    continue;
                }
                // An entry with fewer than two available files is not expanded if any selected
                // file is available and is a video.
                if (downloadInfo.countAvialableFiles() < 2) {
                    boolean expande = true;
                    List<DownloadFileState> selectedFiles = downloadInfo.getSelectedFiles();
                    for (DownloadFileState downloadFileState : selectedFiles) {
                        if (downloadFileState.isFileAvialable() && Utils.isVideoFile(downloadFileState.getFile().getName())) {
                            expande = false;
                            break;
                        }
                    }
                    if (!expande) {
                        // a download whose single available file is a video is not expanded
                        setExpandedDownloadInfo(null);
                        continue;
                    }
                }
                List<DownloadInfo> downloads = new ArrayList<>();
                if (downloadInfo instanceof DownloadInfoGroup) {
                    downloads.addAll(((DownloadInfoGroup)downloadInfo).getDownloadInfos());
                } else {
                    downloads = Arrays.asList(downloadInfo);
                }
                // A null list adds one placeholder row with no file.
                List<ChoiseFile> files = downloadFileStorage.getFiles(downloads);
                if (files == null) {
                    // Pre-incrementing i puts the row right after its parent and keeps the loop
                    // from visiting inserted rows. For a parent at 4 with two files, the rows go
                    // to 5 and 6, and the next check is at 7.
                    downloadsList.add(++i, new DownloadInfoFile(downloadInfo, null));
                    continue;
                }
                ArrayList<ChoiseFile> res = new ArrayList<>();
                for (ChoiseFile choiseFile : files) {
                    DownloadFileState fileState = downloadInfo.getFileState(choiseFile.getTorrentFile().file);
                    // Only files this entry knows about and marks available become rows.
                    if (fileState == null || !fileState.isFileAvialable()) {
                        continue;
                    }
                    res.add(choiseFile);
                }

                for (ChoiseFile cf : res) {
                    DownloadInfo dInfo = new DownloadInfoFile(downloadInfo, cf);
                    downloadsList.add(++i, dInfo);
                }
            }
        }
    }
    
    /**
     * Returns the share's torrent files that are not ignored, paired with a running count of the
     * video files before each one. Ignored videos still count. For [a.mkv, b.txt, c.mkv] the
     * indexes are 0, 1, 1. If the torrent is missing it returns an empty list, and if loading
     * fails it returns the files collected so far.
     */
    protected List<ChoiseFile> getFilenames(Item share) {
        List<ChoiseFile> files = new ArrayList<>();
        
        byte[] torrentFile = torrentDataStorage.getTorrentByInfoHash(share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId()).getValue());
        if (torrentFile == null) {
            return files;
        }
        ITorrent torrent;
        try {
            torrent = factoryWrapper.load(torrentFile, false, share.getId());
            long fileIndex = 0;
            for (Torrent.TorrentFile file : torrent.getFiles()) {
                if (!file.isIgnored()) {
                    files.add(new ChoiseFile(share.getId(), file, fileIndex));
                }
                if (Utils.isVideoFile(file.file.getPath())) {
                    fileIndex++;
                }
            }
        } catch (Exception e) {
            log.debug("{}", e);
        }
        
        return files;
    }

    public DownloadInfo getDownloadInfoById(long id) {
        return downloadInfoById.get(id);
    }

    @Override
    public DownloadInfo getDownloadInfoByShareId(Long shareId) {
        DownloadInfo downloadInfo = downloadInfoByShareId.get(shareId);
        return downloadInfo;
    }

    public List<DownloadInfo> getDownloadInfoByAnthologyId(Long anthologyId) {
        Collection<DownloadInfo> downloadInfo = downloadInfoByAnthologyId.values(anthologyId);
        return new ArrayList<>(downloadInfo);
    }
    
    public List<DownloadInfo> getDownloadInfoList() {
        return new ArrayList<>(downloadInfoById.values());
    }
    
    /**
     * The live map, not a copy.
     */
    public Map<String, DownloadInfo> getDownloadInfoByUIDUPnP() {
        return downloadInfoByUIDUPnP;
    }
    
    /**
     * Same as addDownloadInfo, with the argument returned.
     */
    public DownloadInfo updateDownloadInfo(DownloadInfo downloadInfo) {
        addDownloadInfo(downloadInfo);
        return downloadInfo;
    }

    /**
     * The id and share maps are cleared first. If the share has no anthology id, the method
     * returns before the anthology map, the expanded entry, update() and the event are touched.
     */
    public void removeDownloadInfo(DownloadInfo downloadInfo) {
        Long shareId = downloadInfo.getShareId();

        downloadInfoById.remove(downloadInfo.getId());
        downloadInfoByShareId.remove(shareId);

        Long anthologyId = anthologyModel.getAnthologyId(shareId);
        if (anthologyId == null) {
        	log.warn("content without meta data id:{}", shareId);
        	return;
        }
        // Entries are matched by share id rather than by equals.
        downloadInfoByAnthologyId.remove(anthologyId, downloadInfo, new MultiValueHashMap.Equlable<DownloadInfo>() {

			@Override
			public boolean isEqual(DownloadInfo v1, DownloadInfo v2) {
				return v1.getShareId().equals(v2.getShareId());
			}
		});
        // The expanded entry is cleared when it is this entry, or a group whose only member is
        // this entry. A larger group stays expanded.
        if (expandedDownloadInfo != null) {
        	if (expandedDownloadInfo instanceof DownloadInfoGroup) {
        		Collection<DownloadInfo> downloadInfos = ((DownloadInfoGroup)expandedDownloadInfo).getDownloadInfos();
        		
        		if (downloadInfos.contains(downloadInfo)) {
        			if (downloadInfos.size() == 1) {
        				expandedDownloadInfo = null;
        			}
				}
        	} else {
        		if (expandedDownloadInfo.getId().longValue() == downloadInfo.getId()) {
            		expandedDownloadInfo = null;
            	}
        	}
        	
        }
        update();
        eventDispatcher.fireEvent(new DownloadsInfoChangedEvent(this, downloadInfo
            .getId()));
    }

    public boolean isEmpty() {
        return downloadInfoById.isEmpty();
    }

    /**
     * Returns a snapshot of all entries taken before any state changes. States are changed in
     * place on the entries of the last update() grouping. With a limit of 3 and five running or
     * queued entries not yet downloaded, the first three in comparator order run (a group through
     * runNext). The other two become QUEUED if they have chosen files; otherwise they sync their
     * state from their files.
     */
    public List<DownloadInfo> getDownloadInfoQueue() {
        ArrayList<DownloadInfo> downloadInfos = new ArrayList<>(
            downloadInfoById.values());

        
        List<DownloadInfo> elements = getGroupedDownloads();
        
        Collections.sort(elements, DownloadInfo.getTorrentClientComparator());

        int downloadsCount = 0;
        int maxDownloadsProperty;
        // The limit applies unless the property is stored as false; when it is absent it defaults
        // to true.
        if (propertiesStorage.getBooleanProperty(
            ClientPropertyEnum.IS_DOWNLOADS_LIMITED, true)) {
            maxDownloadsProperty = getDownloadsCount();
        } else {
            maxDownloadsProperty = Integer.MAX_VALUE;
        }
        for (DownloadInfo downloadInfo : elements) {
            // Downloaded entries don't count against the limit.
            if (downloadInfo.isDownloaded()) {
                continue;
            }
            switch (downloadInfo.getDownloadState()) {
                case RUNNING:
                case QUEUED:
                    downloadsCount++;
                    if (downloadsCount > maxDownloadsProperty) {
                        if (downloadInfo.containsChosenFiles()) {
                            downloadInfo.setDownloadState(DownloadState.QUEUED);
                        } else {
                            downloadInfo
                                .synchronizeDownloadStateByFilesState();
                        }
                    } else {
                    	if (downloadInfo instanceof DownloadInfoGroup) {
                    		((DownloadInfoGroup)downloadInfo).runNext();
                    	} else {
                    		downloadInfo.setDownloadState(DownloadState.RUNNING);
                    	}
                    }

                    break;
                default:
                    break;
            }
        }

        return downloadInfos;
    }

    public int getDownloadsCount() {
        return propertiesStorage.getIntegerProperty(
            ClientPropertyEnum.MAX_DOWNLOADS, DEFAULT_DOWNLOADS_COUNT);
    }

    /**
     * Adds one sample per call to each aggregator: the summed down and up speeds of RUNNING
     * entries only.
     */
    public void updateSpeedStat() {
        long downRate = 0;
        long upRate = 0;

        for (DownloadInfo downloadInfo : downloadInfoById.values()) {
            if (downloadInfo.getDownloadState() != DownloadState.RUNNING) {
                continue;
            }
            downRate += downloadInfo.getDownSpeed();
            upRate += downloadInfo.getUpSpeed();
        }

        downloadSpeedStatAggregator.addRate(downRate);
        uploadSpeedStatAggregator.addRate(upRate);
    }
    
    public DownloadInfo getExpandedDownloadInfo() {
        return expandedDownloadInfo;
    }

    /**
     * Acts as a toggle: passing the entry already expanded collapses it, and passing any other
     * entry replaces it.
     */
    public void setExpandedDownloadInfo(DownloadInfo expandedDownloadInfo) {
    	if (isExpanded(expandedDownloadInfo)) {
    		this.expandedDownloadInfo = null;
        } else {
            this.expandedDownloadInfo = expandedDownloadInfo;
        }
        this.downloadAnthologyModel = null;
    }

    /**
     * Groups are compared by shared members, because update() builds new group objects each time.
     * On a match the new group is stored as expanded. Any other pair is compared by identity.
     */
    private boolean isExpanded(DownloadInfo downloadInfo) {
    	if (downloadInfo instanceof DownloadInfoGroup && expandedDownloadInfo instanceof DownloadInfoGroup) {
    		Collection<DownloadInfo> downloadInfos = ((DownloadInfoGroup)downloadInfo).getDownloadInfos();
    		Collection<DownloadInfo> expandeds = ((DownloadInfoGroup)expandedDownloadInfo).getDownloadInfos();
			for (DownloadInfo info : downloadInfos) {
				if (expandeds.contains(info)) {
					expandedDownloadInfo = downloadInfo;
					return true;
				}
			}
			return false;
    	}
    	if (downloadInfo == expandedDownloadInfo) {
			return true;
		}
		return false;
	}
    
    public MiniAnthologyModel getDownloadFileModel() {
        return downloadAnthologyModel;
    }
    
    public void setDownloadFileModel(MiniAnthologyModel expandedModel) {
        this.downloadAnthologyModel = expandedModel;
    }
    
    public WaitTorrentModel getWaitTorrentModel() {
        return waitTorrentModel;
    }
    public Integer getExpandedOffset() {
        return expandedOffset;
    }
    
    public void setExpandedOffset(Integer expandedOffset) {
        this.expandedOffset = expandedOffset;
    }
    
    /**
     * Looks up the catalog item for each member share of a group, or for the single entry's share,
     * in member order.
     */
    private List<Item> getShares(DownloadInfo downloadInfo) {
        ArrayList<Item> res = new ArrayList<>();
        List<DownloadInfo> values = new ArrayList<>();
        if (downloadInfo instanceof DownloadInfoGroup) {
        	values.addAll(((DownloadInfoGroup)downloadInfo).getDownloadInfos());
        } else {
        	values.add(downloadInfo);
        }
        for (DownloadInfo dInfo : values) {
          Item item = anthologyModel.getItems().getById(dInfo.getShareId());
          res.add(item);
      }
        return res;
    }
    
    public DownloadInfo getFilesDownloadInfo() {
        return filesDownloadInfo;
    }
    
    public void setFilesDownloadInfo(DownloadInfo filesDownloadInfo) {
        this.filesDownloadInfo = filesDownloadInfo;
    }

    /**
     * Copy of the groups from the last update().
     */
    public List<DownloadInfo> getGroupedDownloads() {
        return new ArrayList<>(groupdeDownloads);
    }

	/**
	 * The live map, which update() clears and refills.
	 */
	public Map<Long, MiniAnthologyModel> getMiniAnthologiesModels() {
    	return miniAnthologiesModels;
	}
}
