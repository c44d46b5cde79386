/*
 * Keeps the in-memory downloads model and the stored download records in step, and turns UI events
 * into changes of download and per-file state. init loads the stored downloads, deletes records
 * whose content item is gone, and builds each download's file states either from stored rows or
 * from the torrent's file list. registerUIListeners subscribes handlers that pause, resume,
 * remove, reorder and cancel whole downloads or single files. Most changes end in
 * updateDownloadInfo, which writes to the model and both DAOs, followed by downloadsModelChanged,
 * which rebuilds the model and fires the UI events. Work on one download locks on its DownloadInfo
 * object, and queue renumbering also locks on the model.
 */
package tv.tz.client.downloads;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.client.Controller;
import tv.tz.client.IDownloadsController;
import tv.tz.client.OfflineCatalogController;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.CancelFileEvent;
import tv.tz.client.event.ChangeDownloadQueuePositionEvent;
import tv.tz.client.event.ConmpleatedSynchronizationFileStateEvent;
import tv.tz.client.event.DownloadInfoShowFilesEvent;
import tv.tz.client.event.DownloadingCompleatEvent;
import tv.tz.client.event.DownloadsFilterChanged;
import tv.tz.client.event.DownloadsModelChanged;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.EventStartDownloadRest;
import tv.tz.client.event.ExpandDownloadInfoEvent;
import tv.tz.client.event.OpenDownloadedContentEvent;
import tv.tz.client.event.PauseResumeDownloadEvent;
import tv.tz.client.event.PauseResumeFileEvent;
import tv.tz.client.event.RemoveDownloadEvent;
import tv.tz.client.event.ResumeDownloadEvent;
import tv.tz.client.event.SearchDownloadPanelEvent;
import tv.tz.client.event.TorrentStateUpdated;
import tv.tz.client.event.UpdateDownloadsFiltersUIEvent;
import tv.tz.client.event.UpdateDownloadsUIEvent;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadInfoGroup;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.TorrentState;
import tv.tz.client.model.WaitTorrentModel;
import tv.tz.client.persistance.ClientEntityObjectFactory;
import tv.tz.client.persistance.DownloadFileStateDao;
import tv.tz.client.persistance.DownloadFileStateEntity;
import tv.tz.client.persistance.DownloadInfoDao;
import tv.tz.client.persistance.DownloadInfoEntity;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

/**
 * Singleton controller over the shared DownloadsModel; every collaborator below is injected by the
 * container, so its methods expect injection to have finished before they are called.
 */
@Named
@Singleton
public class DownloadsController implements IDownloadsController {
	private static final Logger log = LoggerFactory.getLogger(DownloadsController.class);
	
	@Inject
	private DownloadsModel downloadsModel;
	
	@Inject
	private DownloadInfoDao downloadInfoDao;
	

	/**
	 * Converts between model beans and persistence entities in both directions, for downloads and
	 * for per-file states.
	 */
	@Inject
	private ClientEntityObjectFactory entityObjectFactory;
	
	@Inject
	private TorrentClient torrentClient;
	
	@Inject
	private EventDispatcher eventDispatcher;
	
	@Inject
	private OfflineCatalogController offlineCatalogController;
	
	@Inject
	private ClientAnthologyModel anthologyModel;
	
	@Inject
	private Model model;
	
	@Inject
	private Controller controller;
	
	@Inject
	private ClientTorrentFactoryWrapper torrentFactoryWrapper;
	
	/**
	 * Source of raw torrent bytes, looked up by the info-hash property of a content item.
	 */
	@Inject
	private TorrentDataStorage torrentDataStorage;

    /**
     * Per-file state rows, linked to a download by its id.
     */
    @Inject
    private DownloadFileStateDao downloadFileStateDao;
	
	/**
	 * Loads every stored download into the model. Records with no content id, or whose content
	 * item is not in the anthology model, are deleted and skipped. For the rest, file states come
	 * from stored rows when any exist; otherwise they are built from the torrent's file names. Any
	 * failure while building file states is only logged, so the download is still added with
	 * whatever states were gathered. The model is refreshed once at the end, not per download.
	 */
	public void init(){
		List<DownloadInfoEntity> dis = downloadInfoDao.findAll();
		for(DownloadInfoEntity die :dis){

			if( die.getContentInfoId() == null){
				downloadInfoDao.delete(die);
				continue; 
			}
			DownloadInfo downloadInfo = entityObjectFactory.createBean(die) ; 
			List<DownloadFileStateEntity> fileStates = downloadFileStateDao.getByDownloadId(die.getId());
            // A content item that can no longer be found makes the record useless, so it is
            // deleted just like one with no content id.
            Item share = anthologyModel.getItems().getById(die.getContentInfoId());
            if(share == null){
                downloadInfoDao.delete(die);
                continue; 
            }
            // A missing info-hash property only fails inside the try below, when getValue is
            // called, and is logged there.
            ItemProperty itemProperty = share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
			try{
                if(fileStates.isEmpty()) {
                    // migrate the old selected files list into per-file states
                    List<File> files = downloadInfo.getOldSelectedFiles();
    			    byte[] bytes = torrentDataStorage.getTorrentByInfoHash(itemProperty.getValue());
    			    ITorrent torrent = torrentFactoryWrapper.load(bytes,false,share.getId());
    				for(String fileName : torrent.getFilenames()){
    					DownloadFileStateEntity dse = new DownloadFileStateEntity();
    					dse.setDownloadId(die.getId());
    					dse.setFileName(fileName);
    					// A null old list chooses every file; otherwise a file is chosen only when
    					// an equal File is in the list, e.g. old list [a/b.mkv] against torrent
    					// files a/b.mkv and a/c.srt gives CHOSEN and NOT_CHOSEN.
    					boolean sel  =( files == null || files.contains(new File(fileName)));
    					dse.setState(sel ? FileStateEnum.CHOSEN :FileStateEnum.NOT_CHOSEN);
    					downloadFileStateDao.create(dse);
    					DownloadFileState downloadFileState = entityObjectFactory.createBean(dse);
    					downloadInfo.getSelectedFiles().add(downloadFileState);
    				}
                    // Clearing the old list after the rows are created means the next load finds
                    // file-state rows and takes the else branch instead.
                    die.setSelectedFiles(null);
    				downloadInfoDao.update(die);
                }
                else{
                    for(DownloadFileStateEntity dsfe: fileStates){
                         DownloadFileState downloadFileState = entityObjectFactory.createBean(dsfe);
                        downloadInfo.getSelectedFiles().add(downloadFileState);  
                    }
                }
			}
			catch(Exception e){
				log.warn("Can't process download info migration",e);
			}
			// Reached even when the try above failed, so a download may enter the model with an
			// incomplete file list.
			downloadsModel.addDownloadInfo(downloadInfo);
		}
		downloadsModelChanged();
	}
	
	/**
	 * Runs once after injection. Each listener casts the event to the class it was registered for.
	 */
	@PostConstruct
	public void registerUIListeners(){
		eventDispatcher.addListener(RemoveDownloadEvent.class, new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				RemoveDownloadEvent removeDownloadEvent = (RemoveDownloadEvent)appEvent;
				DownloadInfo downloadInfo = removeDownloadEvent.getDownloadInfo();
				// A group stands for several downloads; each member is removed by id and the group
				// object itself gets no state change.
				if (downloadInfo instanceof DownloadInfoGroup){
                    DownloadInfoGroup downloadInfoGroup = (DownloadInfoGroup)downloadInfo;
                    Collection<DownloadInfo> downloadInfos = downloadInfoGroup.getDownloadInfos();
                    for (DownloadInfo info : downloadInfos){
                        stopDownload(info.getId());
                    }
					return;
				}
				stopDownload(downloadInfo.getId())
				;
			}
		});
		
		eventDispatcher.addListener(PauseResumeDownloadEvent.class,
				new AppEventListener() {
					@Override
					public void handleAppEvent(AppEvent appEvent) {
						PauseResumeDownloadEvent pauseResumeDownloadEvent = (PauseResumeDownloadEvent) appEvent;
						DownloadInfo downloadInfo = pauseResumeDownloadEvent.getDownloadInfo();
						// For a group the group's own state picks the direction and every member
						// is forced to it, instead of each member toggling on its own; other group
						// states change nothing.
						if(downloadInfo instanceof DownloadInfoGroup){
                            DownloadInfoGroup downloadInfoGroup = (DownloadInfoGroup)downloadInfo;
							switch (downloadInfo.getDownloadState()) {
							case RUNNING:
							case QUEUED:
                                Collection<DownloadInfo> downloadInfos = downloadInfoGroup.getDownloadInfos();
                                for (DownloadInfo info : downloadInfos){
                                    onPauseDownload(info);
                                }
								break;
							case STOPPED:
							case REMOVED:
                                Collection<DownloadInfo> downloadInfos1 = downloadInfoGroup.getDownloadInfos();
                                for (DownloadInfo info : downloadInfos1){
                                    onStartDownload(info);
                                }
								break;
							default:
								break;
							}
							return;
						}
						onPauseResumeDownload(downloadInfo);
					}
				});
		
		eventDispatcher.addListener(TorrentStateUpdated.class,
				new AppEventListener() {
					@Override
					public void handleAppEvent(AppEvent appEvent) {
						TorrentStateUpdated torrentStateUpdated = (TorrentStateUpdated)appEvent;
						// The event carries a snapshot; synchronizeDownloadState copies it into
						// the model's own object with the same id.
						DownloadInfo copyDownloadInfo = torrentStateUpdated.getDownloadInfo();
						synchronizeDownloadState(copyDownloadInfo);
					}
				});
		
		eventDispatcher.addListener(OpenDownloadedContentEvent.class,
				new AppEventListener() {
					@Override
					public void handleAppEvent(AppEvent appEvent) {
						OpenDownloadedContentEvent openDownloadedContent = (OpenDownloadedContentEvent) appEvent;
						Long contentInfo = openDownloadedContent.getShareId();
						String fileName = openDownloadedContent.getFileName();
						onOpenContentInfoFolder(contentInfo,fileName);
					}
				});
		
		eventDispatcher.addListener(DownloadsFilterChanged.class,
				new AppEventListener() {
					@Override
					public void handleAppEvent(AppEvent appEvent) {
						DownloadsFilterChanged downloadsFilterChanged = (DownloadsFilterChanged) appEvent;
						downloadsModelFilterChanged(downloadsFilterChanged.getContentFilter());
					}
				});
		
		eventDispatcher.addListener(SearchDownloadPanelEvent.class,
				new AppEventListener() {
					@Override
					public void handleAppEvent(AppEvent appEvent) {
						SearchDownloadPanelEvent searchDownloadPanelEvent = (SearchDownloadPanelEvent)appEvent;
						String value = searchDownloadPanelEvent.getValue();
						onSearchDownloadModel(value);
					}
				});
		
		eventDispatcher.addListener(ResumeDownloadEvent.class, new AppEventListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ResumeDownloadEvent event = (ResumeDownloadEvent) appEvent;
				Collection<Long> sharesId = event.getShareId();
                // Each listed share goes through the same toggle as a single pause/resume, so a
                // share whose download is already running is paused.
                for (Long shareId : sharesId){
                    DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
                    onPauseResumeDownload(downloadInfo);
                }

				// Catalog views are refreshed once after all shares are handled.
				offlineCatalogController.updateModel();
				model.getOnlineCatalog().fireChanged();
				model.getSubscriptionCatalog().fireChanged();
			}
			
		});
		
		eventDispatcher.addListener(ChangeDownloadQueuePositionEvent.class, new AppEventListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ChangeDownloadQueuePositionEvent event = (ChangeDownloadQueuePositionEvent) appEvent;
				List<Long> downloadInfoId = event.getDownloadInfoId();
				// Only the first id in the event's list is moved to the top.
				moveToTopQueue(downloadInfoId.iterator().next());
				downloadsModelChanged();
			}
			
		});
		
		eventDispatcher.addListener(ExpandDownloadInfoEvent.class, new AppEventListener(){
			
			@Override
			public void handleAppEvent(AppEvent appEvent){
				ExpandDownloadInfoEvent event = (ExpandDownloadInfoEvent) appEvent;
				onExpandDownloadInfo(event.getDownloadInfo());
				
			}
		});
		
		eventDispatcher.addListener(DownloadInfoShowFilesEvent.class, new AppEventListener(){
			
			@Override
			public void handleAppEvent(AppEvent appEvent){
				DownloadInfoShowFilesEvent event = (DownloadInfoShowFilesEvent) appEvent;
				onFileClicked(event.getDownloadInfo());
				
			}
		});
		
		eventDispatcher.addListener(PauseResumeFileEvent.class, new AppEventListener(){

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				PauseResumeFileEvent event = (PauseResumeFileEvent) appEvent;
				Long shareId = event.getShareId();
				Torrent.TorrentFile torrentFile = event.getFileName();
				MiniAnthologyModel miniAnthologyModel = anthologyModel
						.buildMiniAnthologyModel(shareId);
				miniAnthologyModel.setCurrentShareId(shareId);
                DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
                // Locks the same object that synchronizeDownloadState and onDeleteFiles lock, so
                // the toggle and the recomputed download state see one set of file states.
                synchronized (downloadInfo){
                    DownloadFileState fileState = downloadInfo.getFileState(torrentFile.file);
                    // PAUSED goes back to CHOSEN; any other state, including NOT_CHOSEN, becomes
                    // PAUSED.
                    if (FileStateEnum.PAUSED == fileState.getState())
                        fileState.setState(FileStateEnum.CHOSEN);
                    else
                        fileState.setState(FileStateEnum.PAUSED);
                    downloadInfo.synchronizeDownloadStateByFilesState();
                    updateDownloadInfo(downloadInfo);
                    downloadsModelChanged();
                }
			}

		});
		eventDispatcher.addListener(CancelFileEvent.class, new AppEventListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				try {
				CancelFileEvent event = (CancelFileEvent) appEvent;
				Long shareId = event.getShareId();
				MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(shareId);
				Torrent.TorrentFile torrentFile = event.getTorrentFile();
				boolean deleteFromHdd = event.isDeleteFromHdd();
				DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
                if (downloadInfo == null) return;
                synchronized (downloadInfo){
                    DownloadFileState fileState = downloadInfo.getFileState(torrentFile.file);
                    // DELETED marks the file for removal from disk by onDeleteFiles; NOT_CHOSEN
                    // only drops it from the download and keeps its data.
                    if (deleteFromHdd)
                        fileState.setState(FileStateEnum.DELETED);
                    else
                        fileState.setState(FileStateEnum.NOT_CHOSEN);
                    // The whole download is deleted once every file is NOT_CHOSEN or DELETED; e.g.
                    // states CHOSEN and NOT_CHOSEN keep it, while NOT_CHOSEN and DELETED hand it
                    // to controller.onDeleteContentInfo.
                    boolean deleteFromDownloads = true;
                    List<DownloadFileState> selectedFiles = downloadInfo.getSelectedFiles();
                    for (DownloadFileState downloadFileState : selectedFiles){
                        if (FileStateEnum.NOT_CHOSEN != downloadFileState.getState() && FileStateEnum.DELETED != downloadFileState.getState()){
                            deleteFromDownloads = false;
                            break;
                        }
                    }
                    if (deleteFromDownloads){
                        controller.onDeleteContentInfo(shareId, miniAnthologyModel, deleteFromHdd);
                        return;
                    }
                    // Only a stopped download has its DELETED files removed here; for other states
                    // the files stay until onDeleteFiles runs, as the file-state synchronization
                    // handler below does.
                    if (DownloadState.STOPPED == downloadInfo.getDownloadState()) onDeleteFiles(downloadInfo);
                    downloadInfo.synchronizeDownloadStateByFilesState();
                    updateDownloadInfo(downloadInfo);
                    downloadsModelChanged();
                }
				} catch(Exception e){
					log.debug("exception:",e);
				}
			}
			
		});
		
		eventDispatcher.addListener(ConmpleatedSynchronizationFileStateEvent.class, new AppEventListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent){
				ConmpleatedSynchronizationFileStateEvent event = (ConmpleatedSynchronizationFileStateEvent) appEvent;
				Long id = event.getDownloadInfoId();
				DownloadInfo downloadInfo = downloadsModel.getDownloadInfoById(id);
				// The event may name a download that has already left the model.
				if (downloadInfo == null) return;
				onDeleteFiles(downloadInfo);
				updateDownloadInfo(downloadInfo);
				downloadsModelChanged();
			}
			
		});
	}
	
	/**
	 * Merges a torrent-state snapshot into the model's download with the same id; ids not in the
	 * model are ignored. ERROR stops the download. The first SEEDING update after downloading
	 * marks it complete, and a DOWNLOADING update on a completed download clears that mark. The UI
	 * event is fired inside the lock, speed statistics are updated after it.
	 */
	public void synchronizeDownloadState(DownloadInfo copyDownloadInfo) {
		final DownloadInfo currentDownloadInfo = downloadsModel
				.getDownloadInfoById(copyDownloadInfo.getId());
		if (currentDownloadInfo == null){return;}
		TorrentState torrentState = copyDownloadInfo.getTorrentState();
        synchronized (currentDownloadInfo){
		if (torrentState!=null)
		switch (torrentState) {
		case ERROR:
			currentDownloadInfo.setDownloadState(DownloadState.STOPPED);
			downloadsModelChanged();
			break;
		default:
			break;
		}
		
		currentDownloadInfo.updateTorrentState(copyDownloadInfo);
		// Completion fires only on the transition: the first SEEDING update finds downloaded false
		// and sets it, so later SEEDING updates skip this branch.
		boolean downloaded = TorrentState.SEEDING == currentDownloadInfo .getTorrentState() && !currentDownloadInfo.isDownloaded();
		if (downloaded)
			onDownloadingComplete(currentDownloadInfo);
        else if(TorrentState.DOWNLOADING == currentDownloadInfo.getTorrentState() && currentDownloadInfo.isDownloaded() ){
            currentDownloadInfo.setDownloaded(false);
            updateDownloadInfo(currentDownloadInfo);
        }
		eventDispatcher.fireEvent(new UpdateDownloadsUIEvent(this));
        }
        downloadsModel.updateSpeedStat();
	}
	
	/**
	 * Stores the completion time in milliseconds, persists and refreshes, then fires
	 * DownloadingCompleatEvent with the same object.
	 */
	public void onDownloadingComplete(DownloadInfo downloadInfo) {
		downloadInfo.setDownloaded(true);
		downloadInfo.setDownloadedTime(System.currentTimeMillis());
		updateDownloadInfo(downloadInfo);
		downloadsModelChanged();
		eventDispatcher.fireEvent(new DownloadingCompleatEvent(this, downloadInfo));

	}

	/**
	 * New downloads start RUNNING. The entity is created first so its generated id can be copied
	 * onto the bean, because file states are linked by that id. Without a share id no file states
	 * are built. The queue position is assigned after adding to the model, because
	 * addQueuePosition scans the model's grouped downloads.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public DownloadInfo createDownloadInfo(Long shareId, String parentFolder,List<File> selectedFiles, boolean owner)
			throws NoSuchAlgorithmException,
			IOException{
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setAddedOn(System.currentTimeMillis());
		downloadInfo.setShareId(shareId);
		downloadInfo.setParentFolder(parentFolder);
		downloadInfo.setDownloadState(DownloadState.RUNNING);
		downloadInfo.setOwner(owner);

		DownloadInfoEntity downloadInfoEntity = entityObjectFactory.createEntity(downloadInfo);
		downloadInfoDao.create(downloadInfoEntity);
		downloadInfo.setId(downloadInfoEntity.getId());
        if (shareId != null){
            // A null or empty selection chooses every file of the torrent.
            updateSelectedFiles(downloadInfo, selectedFiles);
		    updateDownloadInfo(downloadInfo);// update relation
        }

		downloadsModel.addDownloadInfo(downloadInfo);
		addQueuePosition(downloadInfo);
		downloadsModelChanged();
		return downloadInfo;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public DownloadInfo removeByShareId(Long shareId) {
		downloadInfoDao.deleteByShareId(shareId);
		DownloadInfo downloadInfo = downloadsModel
				.getDownloadInfoByShareId(shareId);
		if (downloadInfo != null) {
			downloadsModel
					.removeDownloadInfo(downloadInfo);
		}
		return downloadInfo;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteDownloadInfo(Long id) {
		downloadInfoDao.delete(id);
		DownloadInfo downloadInfo = downloadsModel
				.getDownloadInfoById(id);
		if (downloadInfo != null) {
			downloadsModel
					.removeDownloadInfo(downloadInfo);
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteDownloadInfo(DownloadInfo downloadInfo) {
		deleteDownloadInfo(downloadInfo.getId());
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void addToFavorites(Long anthologyId) {
        List<DownloadInfo> downloadInfoByAnthologyId = downloadsModel.getDownloadInfoByAnthologyId(anthologyId);
        for (DownloadInfo downloadInfo : downloadInfoByAnthologyId){
            downloadInfo.setFavorites(true);
            updateDownloadInfo(downloadInfo);
        }
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteFromFavorites(Long localId) {
        List<DownloadInfo> downloadInfoByAnthologyId = downloadsModel.getDownloadInfoByAnthologyId(localId);
        for (DownloadInfo downloadInfo : downloadInfoByAnthologyId){
            downloadInfo.setFavorites(false);
            updateDownloadInfo(downloadInfo);
        }
	}

	/**
	 * Renumbers the whole queue: the target, or the group holding it, gets 0 and every other entry
	 * gets 1, 2, 3 in sorted order. Example: sorted A, B, C with B moved gives B=0, A=1, C=2.
	 * Sorting a LinkedList copy keeps the model's own list order untouched.
	 */
	public synchronized void moveToTopQueue(Long downloadInfoId) {
        synchronized (downloadsModel){
            DownloadInfo downloadInfo = downloadsModel.getDownloadInfoById(downloadInfoId);
            List<DownloadInfo> values = new LinkedList<>(downloadsModel.getGroupedDownloads());
            Collections.sort(values);
            int qp = 1;
            for (ListIterator<DownloadInfo> downloadInfoListIterator = values.listIterator(); downloadInfoListIterator.hasNext();) {
                DownloadInfo next = downloadInfoListIterator.next();
                boolean current = false;
                if (next instanceof DownloadInfoGroup){
                    DownloadInfoGroup group = (DownloadInfoGroup)next;
                    // A group counts as the target when it contains the target download.
                    current = group.getDownloadInfos().contains(downloadInfo);
                } else {
                    current = downloadInfoId.longValue() == next.getId().longValue();
                }
                if(current){
                    next.setQueuePosition(0);
                }
                else{
                    next.setQueuePosition(qp++);
                }
                // Every entry is persisted, not only those whose position changed.
                updateDownloadInfo(next);
            }
        }
	}

    /**
     * Puts a new download after the highest position held by any entry not yet downloaded:
     * positions 0, 1 and 4 give 5, and no positions give 0. If the download belongs to a group
     * with a usable position, non-null and below Integer.MAX_VALUE, it takes the group's position
     * and returns at once.
     */
    private synchronized void addQueuePosition(DownloadInfo downloadInfo){
        downloadsModel.getDownloadInfoList();
        List<DownloadInfo> values = downloadsModel.getGroupedDownloads();
        Collections.sort(values,DownloadInfo.getUIComparator());
        int lastQueuePositiom = -1 ;
        for(DownloadInfo download : values){
            if (download instanceof DownloadInfoGroup){
                DownloadInfoGroup group = (DownloadInfoGroup)download;
                boolean contains = group.getDownloadInfos().contains(downloadInfo);
                if(contains){
                    if(  download.getQueuePosition() != null && download.getQueuePosition() < Integer.MAX_VALUE ){
                        downloadInfo.setQueuePosition(download.getQueuePosition());
                        updateDownloadInfo(downloadInfo);
                        return ;
                    }
                    // The loop then continues, and the assignment after the loop sets the final
                    // value.
                    downloadInfo.setQueuePosition(lastQueuePositiom+1);
                    updateDownloadInfo(downloadInfo);
                }
            }
            // Finished downloads are skipped, so their positions never push new downloads further
            // back.
            if(download.isDownloaded()  ){
                continue;
            }
            if(download.getQueuePosition() != null){
                lastQueuePositiom =
                        Math.max(lastQueuePositiom, download.getQueuePosition());
            }
        }
        downloadInfo.setQueuePosition(lastQueuePositiom+1);
        updateDownloadInfo(downloadInfo);
    }

	/**
	 * Toggles: RUNNING or QUEUED becomes STOPPED with torrent PAUSED, STOPPED or REMOVED becomes
	 * RUNNING with torrent DOWNLOADING. For any other state nothing changes, but file states are
	 * still resynchronized and everything persisted.
	 */
	public void onPauseResumeDownload(DownloadInfo downloadInfo) {
		switch (downloadInfo.getDownloadState()) {
		case RUNNING:
		case QUEUED:
			downloadInfo.setDownloadState(DownloadState.STOPPED);
            downloadInfo.setTorrentState(TorrentState.PAUSED);
			break;
		case STOPPED:
		case REMOVED:
			downloadInfo.setDownloadState(DownloadState.RUNNING);
            downloadInfo.setTorrentState(TorrentState.DOWNLOADING);
			break;
		default:
			break;
		}
        downloadInfo.synchronizeFilesStateByDownloadState();
		updateDownloadInfo(downloadInfo);
		downloadsModelChanged();
	}

	/**
	 * Unconditional start, used for group members so every member ends up running whatever its own
	 * state was.
	 */
	public void onStartDownload(DownloadInfo downloadInfo) {
		downloadInfo.setDownloadState(DownloadState.RUNNING);
		downloadInfo.setTorrentState(TorrentState.DOWNLOADING);
        downloadInfo.synchronizeFilesStateByDownloadState();
		updateDownloadInfo(downloadInfo);
		downloadsModelChanged();
	}

    /**
     * Unconditional pause, the counterpart of onStartDownload for group members.
     */
    public void onPauseDownload(DownloadInfo downloadInfo) {
        downloadInfo.setDownloadState(DownloadState.STOPPED);
        downloadInfo.setTorrentState(TorrentState.PAUSED);
        downloadInfo.synchronizeFilesStateByDownloadState();
        updateDownloadInfo(downloadInfo);
        downloadsModelChanged();
    }

    @Transactional(propagation = Propagation.REQUIRED)
	public void updateDownloadInfo(DownloadInfo downloadInfo) {
		if (downloadInfo instanceof DownloadInfoGroup) {
            for (DownloadInfo part : ((DownloadInfoGroup)downloadInfo).getDownloadInfos()){
                part = downloadsModel.updateDownloadInfo(part);
                DownloadInfoEntity downloadInfoEntity = entityObjectFactory.createEntity(part);
                downloadInfoDao.update(downloadInfoEntity);
            }
		} else {
			// The object returned by the model replaces the argument, so the file states below are
			// read from it.
			downloadInfo = downloadsModel.updateDownloadInfo(downloadInfo);
			DownloadInfoEntity downloadInfoEntity = entityObjectFactory.createEntity(downloadInfo);
			downloadInfoDao.update(downloadInfoEntity);
		}
        // Iterates a copy of the file-state list.
        List<DownloadFileState> selectedFiles = new ArrayList<>(downloadInfo.getSelectedFiles());
        if (!selectedFiles.isEmpty()){
            for (DownloadFileState fileState : selectedFiles){
                DownloadFileStateEntity entity = entityObjectFactory.createEntity(fileState);
                if (entity.getId() == null){
                    downloadFileStateDao.create(entity);
                    fileState.setId(entity.getId());
                } else {
                    downloadFileStateDao.update(entity);
                }
            }
        } else if (downloadInfo.getShareId() != null){
            // A download with a share but no file states gets them built from the torrent, with
            // every file chosen.
            updateSelectedFiles(downloadInfo, null);
        }
	}

    /**
     * Loads the torrent through the share's info hash and appends one state per torrent file. A
     * null or empty selection chooses every file; otherwise a file is chosen only when an equal
     * File is in the selection. It appends without clearing; both callers reach it only while the
     * list is empty. Any failure, such as a missing item or torrent, is logged and leaves the
     * states added so far.
     */
    protected void updateSelectedFiles(DownloadInfo downloadInfo, List<File> selectedFiles){
        try {
            Item item = anthologyModel.getItems().getById(downloadInfo.getShareId());
            ItemProperty itemProperty = item.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
            byte[] bytes = torrentDataStorage.getTorrentByInfoHash(itemProperty.getValue());
            ITorrent torrent = torrentFactoryWrapper.load(bytes, false, downloadInfo.getShareId());
            List<String> filenames = torrent.getFilenames();
            for (String fileName : filenames){
                File file = new File(fileName);
                boolean sel = selectedFiles == null || selectedFiles.isEmpty() || selectedFiles.contains(file);
                DownloadFileState downloadFileState = new DownloadFileState(downloadInfo.getId(), fileName, sel ? FileStateEnum.CHOSEN : FileStateEnum.NOT_CHOSEN);
                downloadInfo.getSelectedFiles().add(downloadFileState);
                DownloadFileStateEntity entity = entityObjectFactory.createEntity(downloadFileState);
                if (entity.getId() == null) {
                    downloadFileStateDao.create(entity);
                    downloadFileState.setId(entity.getId());
                } else {
                    downloadFileStateDao.update(entity);
                }
            }
        } catch (Exception e){
            log.warn("Can't create donwloads file state ", e);
        }
    }

	/**
	 * Marks the download REMOVED instead of deleting it, so it stays in the model and the
	 * database. The id must be in the model.
	 */
	public void stopDownload(Long downloadId) {
		DownloadInfo downloadInfo = downloadsModel
				.getDownloadInfoById(downloadId);
		downloadInfo.setDownloadState(DownloadState.REMOVED);
		updateDownloadInfo(downloadInfo);
		downloadsModelChanged();
	}


    /**
     * Without a target file, picks the first selected file that is available and opens its
     * location inside the download folder; with a target, opens that file's location.
     */
    private void onOpenContentInfoFolder(Long shareId,String tagetFile){
        try {
            DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
            String parentFolder = downloadInfo.getParentFolder();
            List<File> files = new ArrayList<>();
            if (tagetFile == null){
                List<DownloadFileState> selectedFiles = downloadInfo.getSelectedFiles();
                for (DownloadFileState fileState : selectedFiles){
                    if (fileState.isFileAvialable()) {
                        File newFile = new File(parentFolder, fileState.getFile().getPath());
                        files.add(newFile);
                        break;
                    }
                }
            } else {
                DownloadFileState fileState = downloadInfo.getFileState(tagetFile);
                File newFile = new File(parentFolder, fileState.getFile().getPath());
                files.add(newFile);
            }
            // If no file was available the list is empty, next throws, and the catch below logs
            // it.
            File file = files.iterator().next();
            if (files.size() > 1){
                File parentDir = new File(parentFolder);

                for (File f : files){
                    if (f.isDirectory() && Utils.isParent(f, file)){
                        file = f;
                    } else {
                        File parentF = f.getParentFile();
                        if (Utils.isParent(parentDir, parentF) && Utils.isParent(parentF, file)){
                            file = parentF;
                            break;
                        }
                    }
                }
                String name = file.getAbsolutePath().replaceFirst(StringEscapeUtils.escapeJava(parentFolder),"");
                PlatformProvider.getCurrentPlatform().openFolder(parentFolder, name);
            } else {
                File parentDir = new File(parentFolder);
                // The path is made relative by stripping the folder's absolute path; escapeJava
                // doubles backslashes so they match literally in the regex, e.g. C:\dl and
                // C:\dl\show\ep1.mkv give \show\ep1.mkv.
                String fileName = file.getAbsolutePath().replaceFirst(StringEscapeUtils.escapeJava(parentDir.getAbsolutePath()),"");
                if (tagetFile == null){
                    // Without a target file the relative path goes through Utils.getParentFolder
                    // before the folder is opened.
                    fileName = Utils.getParentFolder(fileName);
                }
                PlatformProvider.getCurrentPlatform().openFolder(parentFolder,fileName);
            }
        } catch (IOException e) {
            // Failures to open the folder are only logged.
            log.warn("{}", e);
        } catch (Exception e){
            log.warn("{}", e);
        }
    }
	
	/**
	 * Copies only content type and author from the incoming filter into the model's filter, then
	 * rebuilds the list and refreshes both the list and filter UIs.
	 */
	protected void downloadsModelFilterChanged(ContentFilter contentFilter) {
		downloadsModel.getContentFilter().setContentType(contentFilter.getContentType());
		downloadsModel.getContentFilter().setAuthor(contentFilter.getAuthor());
		downloadsModel.update();
		eventDispatcher.fireEvent(new UpdateDownloadsUIEvent(this));
		eventDispatcher.fireEvent(new UpdateDownloadsFiltersUIEvent(this));
	}
	
	/**
	 * The query is kept on the model's filter, so it stays applied on later model updates.
	 */
	protected void onSearchDownloadModel(String search) {
		ClientContentFilter contentFilter = downloadsModel.getContentFilter();
		contentFilter.setSearchQuery(search);
		downloadsModel.update();
		eventDispatcher.fireEvent(new UpdateDownloadsUIEvent(this));
	}
	
	/**
	 * Clears the tags and refreshes only the filter UI; the list is not rebuilt here.
	 */
	public void clearContentFilters(){
		downloadsModel.getContentFilter().removeAllTag();
		eventDispatcher.fireEvent(new UpdateDownloadsFiltersUIEvent(this));
	}

	@Override
	public void downloadsModelChanged() {
		downloadsModel.update();
		eventDispatcher.fireEvent(new DownloadsModelChanged(this));
		eventDispatcher.fireEvent(new UpdateDownloadsUIEvent(this));
	}
	
	/**
	 * Attaches the torrents polled from the wait model to the expanded file model, and adds each
	 * share of the anthology's current downloads to the polled map with null bytes. The key set of
	 * the expanded model's torrents is handed to the offline catalog, after which the file view
	 * state is cleared.
	 */
	public void befforResumeDownloading(
			WaitTorrentModel downloadWaitModel) {
		MiniAnthologyModel expandedModel = downloadsModel.getDownloadFileModel();
		Map<Long, byte[]> torrents = downloadWaitModel.poll();
		expandedModel.setTorrentBytes(torrents);
		Long anthologyId = expandedModel.getAnthologyId();
		List<DownloadInfo> downloadInfos = downloadsModel.getDownloadInfoByAnthologyId(anthologyId);
		for (DownloadInfo downloadInfo : downloadInfos){
			torrents.put(downloadInfo.getShareId(), null);
		}
        offlineCatalogController.beforeResumeDownloading(expandedModel, expandedModel.getTorrents().keySet());
		downloadsModel.setDownloadFileModel(null);
		downloadsModel.setFilesDownloadInfo(null);
		downloadsModelChanged();
	}
	
	/**
	 * The offset is the download's index in getDownInfos, or -1 when it is not listed.
	 */
	private void onExpandDownloadInfo(DownloadInfo downloadInfo){
		downloadsModel.setExpandedDownloadInfo(downloadInfo);
		List<DownloadInfo> downInfos = downloadsModel.getDownInfos();
		int offset = downInfos.indexOf(downloadInfo);
		downloadsModel.setExpandedOffset(offset);
		downloadsModelChanged();
	}
	
	/**
	 * Selects the download for the file view, drops any previous file model, and asks the
	 * controller for the details of the download's anthology.
	 */
	private void onFileClicked(DownloadInfo downloadInfo){
		Long anthologyId = anthologyModel.getAnthologyId(downloadInfo.getShareId());
		downloadsModel.setFilesDownloadInfo(downloadInfo);
		downloadsModel.setDownloadFileModel(null);
		controller.requestContentDetails(anthologyId);
		downloadsModelChanged();
	}
	
	private void changeSelectedFiles (Long shareId, MiniAnthologyModel miniAnthologyModel, long size, String parentFolder, List<File> selectedFiles){
		MultiValueHashMap<Long, File> map = new MultiValueHashMap<>();
		map.putAll(shareId , selectedFiles);
		eventDispatcher.fireEvent(new EventStartDownloadRest(this,miniAnthologyModel,map,size,parentFolder));
	}
	
	/**
	 * For each DELETED file: resets it to NOT_CHOSEN before the disk check, so a file that cannot
	 * be deleted is not retried, then deletes it only if its path resolves inside the download
	 * folder. FileUtils.deleteQuietly also removes directories and throws no exception on failure.
	 */
	private void onDeleteFiles(DownloadInfo downloadInfo){
        synchronized (downloadInfo){
            for (DownloadFileState downloadFileState : downloadInfo.getSelectedFiles()){
                if (FileStateEnum.DELETED != downloadFileState.getState()) continue;
                downloadFileState.setState(FileStateEnum.NOT_CHOSEN);
                // A File with an empty child path stands for the download folder itself.
                File baseDir = new File(downloadInfo.getParentFolder(), "");
                File file = new File(downloadInfo.getParentFolder(), downloadFileState.getFile().getPath());
                try {
                    if (!isInsideFolder(baseDir, file)) {
                        log.warn("File is outside of download folder, not deleted:{}", file.getPath());
                        continue;
                    }
                } catch (IOException e) {
                    log.warn("Can't resolve file path, not deleted:{}", file.getPath(), e);
                    continue;
                }
                FileUtils.deleteQuietly(file);
                log.debug("File deleted:{}",file.getAbsolutePath());
            }
        }
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator stops a sibling
	 * such as /data/dl2 from passing for base /data/dl, and /data/dl/../x resolves to /data/x and
	 * fails. The folder itself never starts with its own prefix, so it is never reported as
	 * inside.
	 */
	private static boolean isInsideFolder(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
}
