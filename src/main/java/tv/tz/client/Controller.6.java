package tv.tz.client;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import tv.tz.boot.InstanceManager;
import tv.tz.boot.UpdaterResponseType;
import tv.tz.catalog.content.dto.DtoGetSubscriptions;
import tv.tz.catalog.content.dto.DtoSubscriptionInfo;
import tv.tz.catalog.content.dto.DtoTorrentFile;
import tv.tz.catalog.content.dto.ads.DtoAdsRequest;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.PlayChosenContentEvent;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.images.DownloadCompleatLitener;
import tv.tz.client.model.AppModel;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.UploadsInfo;
import tv.tz.client.model.WaitTorrentModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.helper.NotificationPropertyHelper;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.IAdsContainer;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.TorrentFileRenamer;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

@Named
@Singleton
public class Controller extends AbstractController implements Runnable, InstanceManager.InstanceListener {
	
	@Inject
	private MainView mainView;
	@Inject
	private Model model;
	@Inject
	private OnlineCatalogController onlineCatalogController;
	@Inject
	private SubscriptionCatalogController subscriptionCatalogController;
	@Inject
	private OfflineCatalogController offlineCatalogController;
	
	@Inject
	private ClientAnthologyModel anthologyModel;
	@Inject
	private AnthologyQualityService anthologyQualityService;
	@Inject
	private DownloadsController downloadsController;
	@Inject
	private DownloadsModel downloadsModel;	
	@Inject
	private TorrentDataStorage torrentStorage;
	@Inject
	private NewsController newsController;
	@Inject
	private ClientSpeedAgregator clientSpeedAgregator;
	@Inject
	private ClientTorrentFactoryWrapper torrentFactoryWrapper;
	
	private DownloadInfo downloadInfo;
	@Inject
	private FirstView firstView;
	@Inject
	private ClientDataDownloadWorker dataDownloadWorker;

	/**
	 * Decides between streaming and local playback for the given shares. Streaming is chosen
	 * unless every share has download info and is fully downloaded; an empty list counts as
	 * downloaded and ends with nothing to play.
	 */
	private void preparingForPlayingContent(final JButton e, final List<Long> sharesId, MiniAnthologyModel miniAnthologyModel) {
		
		try {
			List<DownloadInfo> dInfos = new ArrayList<DownloadInfo>();
			boolean downloaded = true;
			for (Long shareId : sharesId) {
				DownloadInfo downloadInfo = this.downloadsModel.getDownloadInfoByShareId(shareId);
				if (downloadInfo != null) {
					dInfos.add(downloadInfo);
				}
				// A share with no download info makes the whole set count as not downloaded.
				downloaded = downloaded && downloadInfo != null && downloadInfo.isDownloaded();
			}
			
			if (!downloaded){
				if (sharesId.size() > 1) {
					this.mainView.showChoiceFilesToPlayCheckBox(e, null);
				}
				this.onClickedStreamButton(sharesId);
				return;
			}				
			List<ChoiseFile> videoFileNames = new LinkedList<ChoiseFile>();
			
			for (Long shareId : sharesId) {
				// The index counts video files only, ignored ones included, so it stays the file's
				// position among the torrent's video files even when some are skipped. For
				// example, video files A (ignored), B and C give B index 1 and C index 2.
				int indx = 0;
				String infoHash = this.anthologyModel.getShareInfoHash(shareId);
				byte[] torrentFile = this.torrentStorage.getTorrentByInfoHash(infoHash);
				ITorrent iTorrent = torrentFactoryWrapper.load(torrentFile, false, shareId);
				for (Torrent.TorrentFile torrent : iTorrent.getFiles()) {
		    		String fileName = torrent.file.getName();
		    		if (!Utils.isVideoFile(fileName)) continue;
		    		if (torrent.isIgnored()) {
		    			indx++;
		    			continue;
		    		}
		    		ChoiseFile choiseFile = new ChoiseFile(shareId, torrent, indx);
		    		videoFileNames.add(choiseFile);
		    		indx++;
				}
			}
			
			// Sorting by name puts episodes in display order before the chooser is shown.
			Collections.sort(videoFileNames, new Comparator<ChoiseFile>() {

				@Override
				public int compare(ChoiseFile t1, ChoiseFile t2) {
					return TorrentFileRenamer.comareNames(t1.getName(), t2.getName());
				}
			});
	    	// One playable file starts at once; zero video files do nothing.
	    	if (videoFileNames.size()  == 1) {
	    		this.onPlayContent(videoFileNames.iterator().next().getShareId(), null);
	    	} else if (videoFileNames.size() > 1) {
	    		
				this.mainView.showChoiceFilesToPlayCheckBox(e, videoFileNames);
	    	}
		} catch (Exception e2) {
			AbstractController.log.warn("Can't start streaming", e2);
		}

	}
	
	protected void prepareDownloading(MiniAnthologyModel currentContentInfo) throws IOException, NoSuchAlgorithmException {
		WaitTorrentModel waitTorrentModel = model.getWaitTorrentModel();
		boolean saveAs = waitTorrentModel.isSaveAs();		
		boolean forStream = waitTorrentModel.isForStream();				
		boolean resume = waitTorrentModel.isResume();
		
		// The queued torrent bytes are taken from the wait model before the resume check, so the
		// resume path also consumes them.
		currentContentInfo.setTorrentBytes(waitTorrentModel.poll());
		if (resume) {
			offlineCatalogController.beforeResumeDownloading(currentContentInfo, currentContentInfo.getTorrents().keySet());
			return;
		}
	
		Map<Long, ITorrent> loadedTorrents = new HashMap<Long, ITorrent>();
		for (Long shareId : currentContentInfo.getTorrents().keySet()) {
			// The current share id is set before each load because the loader receives the whole
			// model.
			currentContentInfo.setCurrentShareId(shareId);
			ITorrent torrent = torrentFactoryWrapper.load(currentContentInfo.getTorrents().get(shareId), false, currentContentInfo);
			loadedTorrents.put(shareId, torrent);
		}	
		if (forStream) {			
				this.processStreaming(loadedTorrents);
				return;					
		}
		Collection<ITorrent> values = loadedTorrents.values();
		// The file chooser is needed when there are several torrents or a single torrent holds
		// several files. Otherwise the download starts directly, or after a folder prompt when
		// "save as" was requested.
		if ((loadedTorrents.size() > 1) || (!values.isEmpty() && values.iterator().next().getFilenames().size() > 1) ) {	
				ChoceTorrentFilesParam param = new ChoceTorrentFilesParam();
				param.setMiniAnthologyModel(currentContentInfo);
				param.setTorrent(loadedTorrents);
				param.setChooseFolder(saveAs);
				param.setParentFolder(null);
				param.setDownloadRemoved(false);
				mainView.showChoiceTorrentFiles(param);
				return;		
		} else {
			if (saveAs) {
				mainView.chooseContentSavingDirectory(currentContentInfo);
				return;
			}
			
			eventDispatcher.fireEvent(new StartDownloadEvent(this, currentContentInfo, null, 0l, null));
		}
		
	}

	private void onExpandDownloadElement(List<Long> sharesId) {
		// The shares are registered as awaited before any request goes out, so every torrent that
		// arrives is matched against this wait list.
		downloadsModel.getWaitTorrentModel().waitTorrents(sharesId);
		// The catalogs are searched online, then offline, then subscription. onTorrentDownload
		// checks subscription before offline.
		MiniAnthologyModel miniModel = getMiniModel(sharesId, model.getOnlineCatalog());
		if (miniModel == null) {
			miniModel = getMiniModel(sharesId, model.getOfflineCatalog());
		}
		if (miniModel == null) {
			miniModel = getMiniModel(sharesId, model.getSubscriptionCatalog());		
		}
		
		for (Long shareId : sharesId) {
			
			final DtoTorrentFile dto = new DtoTorrentFile();
			dto.setContentId(shareId);
			Item share = miniModel.getItems().getById(shareId);
			ItemProperty property = share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
			String infohash = property.getValue();
			this.dataDownloadWorker.requestTorrents(infohash, new DownloadCompleatLitener() {
				
				@Override
				public void success(byte[] data, String hash) {
					dto.setTorrentFile(data);
					onTorrentDownload(dto);
					
				}
			});
		}
	}
	
	/**
	 * The downloads wait model is checked first; only a status other than COMPLEATE or WAIT passes
	 * the torrent on to the catalog wait model.
	 */
	public void onTorrentDownload(DtoTorrentFile dto) {
				try {
					long shareId = dto.getContentId();
					// Automatic downloads skip both wait models and start immediately for the
					// share's anthology.
					if (dto.isAuthoDowloading()) {
						Item anthology = this.anthologyModel.getAnthologyByIdOtShareId(shareId);
						MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(anthology.getId());
						miniAnthologyModel.setCurrentShareId(dto.getContentId());
						miniAnthologyModel.addTorrentBytes(dto.getContentId(), dto.getTorrentFile());
						eventDispatcher.fireEvent(new StartDownloadEvent(this, miniAnthologyModel, null, 0l,null));
						return;
					}
					WaitTorrentModel downloadWaitModel = downloadsModel.getWaitTorrentModel();
					// Holding the model's lock keeps the add and the status check together for any
					// other code that synchronizes on the same model.
					synchronized (downloadWaitModel) {
						WaitTorrentModel.WaitTorrentStatus status = downloadWaitModel.addTorrent(shareId, dto.getTorrentFile());
						if (status == WaitTorrentModel.WaitTorrentStatus.COMPLEATE) {
							downloadsController.befforResumeDownloading(downloadWaitModel);
							return;
						}
						if (WaitTorrentModel.WaitTorrentStatus.WAIT == status) {
							return;
						}
					}
					
		
					WaitTorrentModel waitTorrentModel = model.getWaitTorrentModel();
					synchronized (waitTorrentModel) {
						WaitTorrentModel.WaitTorrentStatus status = waitTorrentModel.addTorrent(shareId, dto.getTorrentFile());
						if (status == WaitTorrentModel.WaitTorrentStatus.COMPLEATE) {
							// The first catalog whose open content contains the share takes the
							// download, in the order online, subscription, offline.
							MiniAnthologyModel catalogCurrentContentInfo = model.getOnlineCatalog().getCurrentContentInfo();
							if (catalogCurrentContentInfo != null && catalogCurrentContentInfo.getItems().getById(shareId) != null) {
								prepareDownloading(catalogCurrentContentInfo);
								return;
							}
							catalogCurrentContentInfo = model.getSubscriptionCatalog().getCurrentContentInfo();
							if (catalogCurrentContentInfo != null && catalogCurrentContentInfo.getItems().getById(shareId) != null) {
								prepareDownloading(catalogCurrentContentInfo);
								return;
							}
							catalogCurrentContentInfo = model.getOfflineCatalog().getCurrentContentInfo();
							if (catalogCurrentContentInfo != null && catalogCurrentContentInfo.getItems().getById(shareId) != null) {
								prepareDownloading(catalogCurrentContentInfo);
								return;
							}
							
							// Without a matching catalog, a stream request is served from the
							// anthology model, keyed by content id.
							if (waitTorrentModel.isForStream()) {
								Item anthology = this.anthologyModel.getItems().getById(dto.getContentId());
								if (anthology == null) {
									AbstractController.log.debug("unknown torrent files");
									return;
								}
								MiniAnthologyModel currentAnthologyModel = this.anthologyModel.buildMiniAnthologyModel(dto.getContentId());
								Map<Long, ITorrent> loadedTorrents = new HashMap<Long, ITorrent>();
								Map<Long, byte[]> torrents = waitTorrentModel.poll();
								for (Long share: torrents.keySet()) {
									currentAnthologyModel.setCurrentShareId(share);
									ITorrent torrent = torrentFactoryWrapper.load(torrents.get(share), false,currentAnthologyModel);
									loadedTorrents.put(share, torrent);
								}	
								this.processStreaming(loadedTorrents);
								return;
							} 
						}
						if (WaitTorrentModel.WaitTorrentStatus.WAIT == status) {
							return;
						}
					}
					
					// Reached when a complete set matches neither a catalog nor a stream request.
					// The catch below logs this like any other failure.
					throw new ClientException("Current mini anthology model with share id " + shareId + " not found");
				} catch (Exception e) {
				AbstractController.log.warn("Exception starting download content", e);
				return;
			}
		}

	public void showAnthologyNotificationWindow(MiniAnthologyModel miniAnthologyModel, boolean newHit) {
		String property = propertiesStorage.getProperty(ClientPropertyEnum.NOTIFICATION);
		
		NotificationSettings notificationSettings = NotificationPropertyHelper.buildSettings(property, NotificationSettings.getDefaultValue());
		// A window is shown only while the service is on and the content type is enabled;
		// unparsable or missing settings fall back to the defaults.
		if (notificationSettings.isServiceWorks() && notificationSettings.getContentTypeState().contains(miniAnthologyModel.getContentType())) {
			mainView.showNotificationWindow(miniAnthologyModel, notificationSettings, newHit);
		}
	}
	
	public void testCacheSpeed() {
		final Long oneWeekMillis = 1000 * 60 * 60 * 24 * 7l;
		// A missing timestamp defaults to now, so the test is skipped instead of running at once.
		Long lastTime = propertiesStorage.getLongProperty(ClientPropertyEnum.LAST_TEST_SPEED_TIME, System.currentTimeMillis());
		// Runs at most once per 604,800,000 ms, which is one week.
		if (System.currentTimeMillis() - lastTime < oneWeekMillis) {
			AbstractController.log.debug("Test speed: last time [{}] -  current time [{}]. Test skipped", lastTime, System.currentTimeMillis());
			return;//too early for testing connection
		}
		clientSpeedAgregator.testSpeed();
	}	
		
	private void requestSubscriptions() {
		if (model.getLogin() == null) return;
		DtoGetSubscriptions dto = new DtoGetSubscriptions();
		Long userId = model.getLogin().getUserId();
		Collection<Item> subscriptions = this.anthologyModel.getSubscriptions(userId);
		
		// The server's stored top-hit id is compared with the highest id in the local set, taken
		// from the TreeSet's last element. The larger one is sent. When both are missing, null is
		// sent.
		TreeSet<Item> subscriptionsTopHit = anthologyModel.getSubscriptionsNewHit();
		Long lastSubscriptionId = propertiesStorage.getLongProperty(ClientPropertyEnum.HIT_SUBSCRIPTION_ID);
		Long lastClientSubscriptionId = null;
		if (!subscriptionsTopHit.isEmpty()) {
			for (Item item: subscriptionsTopHit) {
				dto.addTopHitsubscriptions(new DtoSubscriptionInfo(item.getId(), item.getLastUpdatedDate()));
			} 
			Item topHitSubscription = subscriptionsTopHit.last();
			lastClientSubscriptionId =  topHitSubscription.getId();
		}
		if ((lastSubscriptionId != null) && (lastClientSubscriptionId != null)) {
			dto.setTopHitId(Math.max(lastSubscriptionId, lastClientSubscriptionId));
		} else if (lastSubscriptionId != null && (lastClientSubscriptionId == null)) {
			dto.setTopHitId(lastSubscriptionId);
		} else {
			dto.setTopHitId(lastClientSubscriptionId);
		}
		
		for (Item subscription : subscriptions) {			
			ItemProperty sourceProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId());
			// Subscriptions sourced from anticipated hits are left out of the regular subscription
			// list.
			if (sourceProperty != null && CategoryTypeEnum.ANTICIPATED_HITS.name().equalsIgnoreCase(sourceProperty.getValue())) continue;
			dto.addSubscription(new DtoSubscriptionInfo(subscription.getId(), subscription.getLastUpdatedDate()));
		}
		Message message = clientMessageFactory.getSystemCommandFactory().createGetSubscription(dto);
		this.model.getCatalogSession().writeMessage(message);
	}
	
	private void saveTopSubscriptionId(Long subscriptionId) {
		// A null id leaves the stored value unchanged.
		if (subscriptionId == null) return;		
		propertiesStorage.setProperty(ClientPropertyEnum.HIT_SUBSCRIPTION_ID, subscriptionId);
	}
	protected void updateLastTopHitId() {
		if (this.model.isCatalogOnline()) {
			Message message = clientMessageFactory.getSystemCommandFactory().createUpdateHitSubscritionId(null);
			this.model.getCatalogSession().writeMessage(message);
		}
	}
	
	private void initFirstTestSpeedTime() {
		Long time = propertiesStorage.getLongProperty(ClientPropertyEnum.LAST_TEST_SPEED_TIME);
		if (time != null) return;
		// Used only when no test time has been stored yet.
		Random rand = new Random();

		// nextInt as provided by Random is exclusive of the top value so you need to add 1 
		int randomValue = rand.nextInt(604800000 + 1);
		// The stored time lies between one day and eight days in the past. With the weekly
		// threshold in testCacheSpeed, the first test therefore comes due within zero to six days.
		// For example, a random value of three days gives a first test three days from now.
		time = System.currentTimeMillis() - 24 * 60 * 60 * 1000 - randomValue;
		propertiesStorage.setProperty(ClientPropertyEnum.LAST_TEST_SPEED_TIME, time);
		AbstractController.log.debug("Test speed: last starting time is {}", time);
		
	}
	
	private void showLastAddNewDialog() {
		final UploadsInfo uploadsInfo = this.model.getUploadsModel().getLastUploadsInfo();
		if (uploadsInfo == null) return;
		// The dialog is shown on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				uploadsInfo.getAddNewContentDialog().setVisible(true);					
			}
		});				
	
	}	

private void selectPlayFilesLogic(ChoiseFile chosen) {
	downloadInfo = this.downloadsModel.getDownloadInfoByShareId(chosen.getShareId());
	boolean downloaded = downloadInfo != null && downloadInfo.isDownloaded();
	
	// The preroll ad is tied to the anthology before playback begins.
	if (downloadInfo != null) {
		Long anthologyId = this.anthologyModel.getAnthologyId(downloadInfo.getShareId());
		this.adsModel.setPrerollAnthologyId(anthologyId);
	}
	
	// A chosen entry without a torrent file stands for the whole share, not a single file.
	if (chosen.getTorrentFile() == null) {
		if (!downloaded) {
			try {
				Map<Long, ITorrent> loadedTorrents = new HashMap<Long, ITorrent>();
				String shareInfo = this.anthologyModel.getShareInfoHashById(downloadInfo.getShareId());
				byte[] torrent = this.torrentStorage.getTorrentByInfoHash(shareInfo);
				ITorrent iTorrent = this.torrentFactoryWrapper.load(torrent, false, downloadInfo.getShareId());
				loadedTorrents.put(downloadInfo.getShareId(), iTorrent);
				processStreaming(loadedTorrents);
				return;
			} catch (Exception e) {
				AbstractController.log.debug("Exception play content", e);
				return;
			}
		} else {
			this.startPlayer(downloadInfo, null);
		}
	} else {	
		// For a finished download, a file is played locally only if its own state says it is
		// available; otherwise it is streamed by index.
		if (downloaded) {
			boolean fileDownloaded = false;
			DownloadFileState fileState = downloadInfo.getFileState(chosen.getName());
			fileDownloaded = fileState.isFileAvialable();
			if (fileDownloaded) {
				eventDispatcher.fireEvent(new PlayChosenContentEvent(this, chosen.getShareId(), chosen.getName()));
			} else {
				this.requestStreamingUrl(chosen.getShareId(), chosen.getFileIndex());
			}
		} else if (downloadInfo == null) {
			this.requestStreamingUrl(chosen.getShareId(), chosen.getFileIndex());
		} else {
			Map<String, Long> totalFilesSize = downloadInfo.getTotalFilesSize();
			if (totalFilesSize != null) {
				Long total = totalFilesSize.get(chosen.getName());
				Long compleated = (Long) downloadInfo.getCompletedFileLength().get(chosen.getName());
				// Plays locally once the completed length has reached the file's total size.
				if (total <= compleated) {
					this.startPlayer(downloadInfo, chosen.getName());
				} else {
					this.requestStreamingUrl(chosen.getShareId(), chosen.getFileIndex());
				}
			} else {
				this.requestStreamingUrl(chosen.getShareId(), chosen.getFileIndex());				
			}
		}
	}
	
	
}

@Override
protected AppModel getModel() {
	return this.model;
}

@Override
protected void onRequestDictionaries() {
	// On the first dictionary update each catalog connects; later updates only refresh the
	// existing models.
	this.anthologyQualityService.init();
	if (!this.model.isDictionariesUpdated()) {
		
		this.onlineCatalogController.onCatalogConnect();
		this.offlineCatalogController.onCatalogConnect();
		this.subscriptionCatalogController.onCatalogConnect();
		this.newsController.onCatalogConnect();
	} else {
		this.model.getOnlineCatalog().fireChanged();
		this.model.getOfflineCatalog().fireChanged();
		this.model.getSubscriptionCatalog().fireChanged();
		this.newsController.modelChanged();
	}
	this.model.setDictionariesUpdated(true);
}

@Override
protected IAdsContainer getFirstView() {
	return this.firstView;
}


@Override
protected void setAdsAnthologyId(DtoAdsRequest dto) {
	CatalogModel onlineCatalog = this.model.getOnlineCatalog();
	MiniAnthologyModel contentInfo = onlineCatalog.getCurrentContentInfo();
	// The anthology and category are both optional and set only when known.
	if (contentInfo != null) {
		dto.setAnthologyId(contentInfo.getAnthologyId());
	}
	ClientContentFilter contentFilter = onlineCatalog.getContentFilter();
	Long categoryId = contentFilter.getCustomCategoryId();
	if (categoryId != null) {
		dto.setCategoryId(categoryId);
	}
}

@Override
protected void updaterTaskMethod() throws Exception {
	this.checkForUpdate();
	UpdaterResponseType updaterResponseType = this.model.getUpdaterResponseType();
	// Only PING_OK starts the handler and only TECHNICAL_WORKS stops it; any other response leaves
	// it as it is.
	if (UpdaterResponseType.PING_OK == updaterResponseType) {
		if (!this.clientHandler.isStarted()) {
			this.clientHandler.start();
		}
	} else  if (UpdaterResponseType.TECHNICAL_WORKS == updaterResponseType) {
		if (this.clientHandler.isStarted()) {
			this.clientHandler.stop();
		}	
	}
}

}
