package tv.tz.client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.annotation.Transactional;
import tv.tz.boot.InstanceManager;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoContentOwnRating;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoTorrentStatistic;
import tv.tz.catalog.content.model.ContentFilterDtoFactory;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.voting.DtoVotes;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.storage.StorageException;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AddCommentEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.ConnectedEvent;
import tv.tz.client.event.DisconnectedEvent;
import tv.tz.client.event.FilterPanelUpate;
import tv.tz.client.event.StartDownloadCompleatEvent;
import tv.tz.client.event.chat.ChatModelChangedEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.images.DownloadCompleatLitener;
import tv.tz.client.jdbc.transaction.TransactionAspect;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.UploadsInfo;
import tv.tz.client.modelstorage.ClientImageStorage;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.view.AddNewContentDialog;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MainMenuItem;
import tv.tz.torrent.common.ITorrent;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;

@Named
@Singleton
public class Controller extends AbstractController implements Runnable, InstanceManager.InstanceListener {
	@Inject
	private MainView mainView;
	@Inject
	private Model model;
	@Inject
	private ContentFilterDtoFactory contentFilterFactory;
	
	@Inject
	private TorrentClient torrentClient;
	
	@Inject
	private OnlineCatalogController onlineCatalogController;
	@Inject
	private OfflineCatalogController offlineCatalogController;
	
	@Inject
	private MainView frameView;
	@Inject
	private MessageController messageController;
	
	@Inject
	private TypeModel antologyTypeModel;
	
	@Inject
	private ClientAnthologyModel anthologyModel;
	@Inject
	private DownloadsController downloadsController;

	@Inject
	private DownloadsModel downloadsModel;

	@Inject
	private ClientImageStorage imageStorage;

	@Inject
	private SubscriptionBuilder subscriptionBuilder;

	@Inject
	private ClientTorrentFactoryWrapper torrentFactoryWrapper;

	private DownloadInfo downloadInfo;
	@Inject
	private ClientDataDownloadWorker dataDownloadWorker;
	private static JoinPoint.StaticPart ajc$tjp_1;

	/**
	 * Login is cleared before listeners are notified, so they already see the logged-out state.
	 * The chat view is refreshed only while it is the current menu item.
	 */
	private void onLogout() {
		model.setLogin(null);
		model.setWaitingLogin(false);
		model.fireChanged();
		model.getChatModel().clearThemes();
		updateCurrentContentInfo();
		onAuthEventComplited();
		if(MainMenuItem.CHAT==model.getCurrentMenuItem()){
			eventDispatcher.fireEvent(new ChatModelChangedEvent(this, null, true, true, true));
		}
		eventDispatcher.fireEvent(new FilterPanelUpate(this));
	}
	
	@Transactional
	private void onLoginSuccess(DtoLogin dto) {
		DtoLogin login = dto;
		// the body runs inside the transaction advice
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, login);
		onLoginSuccess_aroundBody5$advice(this, login, point, TransactionAspect.aspectOf(), (ProceedingJoinPoint) point);
	}

	/**
	 * Runs after injection, so the dispatcher and the handlers it calls are already set.
	 */
	@PostConstruct
	public void registerNetListeners() {
		eventDispatcher.addListener(DisconnectedEvent.class, new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				onCatalogDisconnect();
			}
		});

		eventDispatcher.addListener(ConnectedEvent.class, new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ConnectedEvent connected = (ConnectedEvent) appEvent;
				onCatalogConnect(connected.getClientSession());
			}
		});

		eventDispatcher.addListener(AddCommentEvent.class, new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				AddCommentEvent addCommentEvent = (AddCommentEvent) appEvent;
				sendAddCommentCommand(addCommentEvent.getContentId(), addCommentEvent.getTextComment());
			}
		});
	}

	/**
	 * Does nothing where the platform has no Desktop support. Failures are only logged.
	 */
	protected void openPartnerStatistics() {
		String html = resourceManager.getStringResource(ResourceEnum.CLIENT_PARTNER_PATH);
		if (Desktop.isDesktopSupported()) {
			try {
				URI uri = new URI(html);
				if (uri != null) {
					Desktop.getDesktop().browse(uri);
				}
			} catch (IOException e) {
				log.error("Cannot open link", e);
			} catch (URISyntaxException e) {
				log.error("Cannot open link", e);
			}
		}
	}

	/**
	 * Any failure while building or sending the search is logged at debug level without the
	 * exception and is not rethrown.
	 */
	public void requestContent() {
		ClientContentFilter contentFilter = model.getOnlineCatalog().getContentFilter();
		DtoContentFilter filterDto = contentFilterFactory.createDto(contentFilter);
		try {
			Message message = clientMessageFactory.getSystemCommandFactory().createSearchAnthology(filterDto);
			model.getCatalogSession().writeMessage(message);
		} catch (Exception e) {
			log.debug("Exception requesting content");
		}
	}

	public void requestIptvContent() {
	}

	protected void onAddOwnRating(DtoContentOwnRating dtoContentOwnRating) {
		Message message = clientMessageFactory.getSystemCommandFactory().createAddOwnRatingCommand(dtoContentOwnRating);
		model.getCatalogSession().writeMessage(message);
	}

	/**
	 * Requires a logged-in user, since the login name is read without a null check. The upload is
	 * seeded in the directory that holds the content file.
	 */
	public void onAddNewShare(RawData anthologyRawData, AddNewContentDialog addNewContentDialog, boolean async) throws Exception {
		if (anthologyRawData.getFile() == null) {
			log.error("Contents file is null");
			return;
		}
		String userLogin = model.getLogin().getLogin();
		DownloadInfo downloadInfo = downloadsController.createDownloadInfo(null, anthologyRawData.getFile().getParent(), null, true);
		UploadsInfo uploadsInfo = new UploadsInfo(downloadInfo);
		// A null anthology id marks the upload as creating a new anthology.
		uploadsInfo.setNewAnthology(anthologyRawData.getAnthologyId() == null);
		uploadsInfo.setAddNewContentDialog(addNewContentDialog);
		uploadsInfo.setRawData(anthologyRawData);
		model.getUploadsModel().addUploadsInfo(uploadsInfo);
		addNewContentDialog.setUploadsInfo(uploadsInfo);
		// The raw data carries the download id before the torrent is built, so later steps can
		// link the share back to this upload.
		anthologyRawData.setDownloadInfoId(downloadInfo.getId());
		torrentClient.createTorrentForAnounse(downloadInfo, anthologyRawData, anthologyRawData.getFile(), userLogin, async);
	}

	/**
	 * Depth-first collection of plain files. The argument and every subdirectory must be listable,
	 * because listFiles returns null otherwise.
	 */
	private void addFileRec(List<File> files, File file) {
		for (File f : file.listFiles()) {
			if (f.isDirectory()) {
				addFileRec(files, f);
			} else {
				files.add(f);
			}
		}
	}

	protected void onContentInitializationCompleted(DownloadInfo downloadInfo, RawData rawData) {
		DtoAnthologyRawData dto = dtoObjectFactory.createDto(rawData);
		if (model.getLogin() != null) {
			Message message = null;
			// When covers are to be copied from an existing anthology, the share is announced with
			// that anthology as its base.
			if (dto.getCopyCoversFromAnthologyId() != null) {
				message = clientMessageFactory.getSystemCommandFactory().createAddNewShareBasedByAnthology(dto);
			} else {
				message = clientMessageFactory.getSystemCommandFactory().createAddNewShare(dto);
			}
			model.getCatalogSession().writeMessage(message);
		} else {
			messageController.addMessage(MessageModel.warn("Для добавления контента необходимо авторизоваться", "Для добавления контента необходимо авторизоваться"));
		}
	}

	protected void requestComments(long contentId) {
		Message message = clientMessageFactory.getSystemCommandFactory().createGetContentCommentsCommand(contentId);
		model.getCatalogSession().writeMessage(message);
	}

	protected void sendAddCommentCommand(long contentId, String textComment) {
		DtoComment dtoComment = new DtoComment();
		dtoComment.setContentId(contentId);
		dtoComment.setCommentText(textComment);
		Message message = clientMessageFactory.getSystemCommandFactory().createAddCommentCommand(dtoComment);
		model.getCatalogSession().writeMessage(message);
	}


	public void onUpdateTorrentTrafficStat(Long statTime, List<DtoTorrentStatistic> dtos) {
		Message message = clientMessageFactory.getSystemCommandFactory().createUpdateTorrentTrafficStat(dtos);
		model.getCatalogSession().writeMessage(message);
	}

	public void sendScreenshoot(DtoContentScreenshots dto) {
		Message message = clientMessageFactory.getSystemCommandFactory().createAddContentScreenshoot(dto);
		model.getCatalogSession().writeMessage(message);
	}

	private void requestImages(final Map<String, ImageModel> values) {
		dataDownloadWorker.requestImage(values.keySet(), new DownloadCompleatLitener() {
			@Override
			public void success(byte[] data, String hash) {
				ImageModel imageModel = values.get(hash);
				imageModel.setImgByte(data);
				mainView.addImageToScreenshotBrowser(imageModel);
			}
		});
	}

	/**
	 * Only a StorageException is caught here. The item and every listed screenshot must exist in
	 * the model.
	 */
	public void onDownloadScreenshoot(MiniAnthologyModel miniAnthologyModel, Long contentId) {
		try {
			Item item = miniAnthologyModel.getItems().getById(contentId);
			ItemProperty property = item.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
			if (property == null) {
				return;
			}
			List<Long> larg = ImagesPropertyHelper.getLargeScreenshots(property.getValue());
			List<Long> smal = ImagesPropertyHelper.getSmallScreenshots(property.getValue());
			// Keyed by file name, which is also the hash the worker hands back to the callback.
			// Repeated names collapse into one request, and a large entry replaces a small one
			// with the same name.
			final Map<String, ImageModel> hashes = new HashMap<String, ImageModel>();
			for (Long screenId : smal) {
				ImageModel im = miniAnthologyModel.getScreenshots().get(screenId);
				hashes.put(im.getFileName(), im);
			}
			for (Long largeId : larg) {
				ImageModel im = miniAnthologyModel.getScreenshots().get(largeId);
				hashes.put(im.getFileName(), im);
			}

			// Nothing is requested when the property lists no screenshots.
			if (hashes.isEmpty()) {
				return;
			}
			dataDownloadWorker.requestImage(hashes.keySet(), new DownloadCompleatLitener() {
				@Override
				public void success(byte[] data, String hash) {
					ImageModel imageModel = hashes.get(hash);
					imageModel.setImgByte(data);
					imageStorage.addImage(imageModel);
				}
			});

		} catch (StorageException e) {
			log.debug("Exception downloading scressnshots", e);
		}
	}

	public void requestUserStatistics() {
		Message message = clientMessageFactory.getSystemCommandFactory().createGetUserStatistics();
		model.getCatalogSession().writeMessage(message);
	}

	public void requestGetAllVotings() {
		Message message = clientMessageFactory.getSystemCommandFactory().createGetVotings();
		model.getCatalogSession().writeMessage(message);
	}

	public void onAddClientVotes(DtoVotes dto) {
		Message message = clientMessageFactory.getSystemCommandFactory().createAddClientVote(dto);
		model.getCatalogSession().writeMessage(message);
	}

	/**
	 * A share passes only if, for every relationship type of its content type that has a non-empty
	 * preferred set, at least one related item is in that set. Types without preferences are
	 * skipped, so with no filters at all the result is true. A filtered type with no related items
	 * fails.
	 */
	private boolean isPreferredContent(MiniAnthologyModel subscriptionModel, Item share) {
		ContentTypeEnum contentType = subscriptionModel.getContentType();
		Map<Long,Set<Long>> preferredFilters = model.getOnlineCatalog().getContentFilter().getPreferredFilters();
		Collection<Long> filterRelationships = subscriptionBuilder.getRelationshipsTypeByContentType().values(contentType);
		for (Long filterRelationshipTypeId : filterRelationships) {
			Set<Long> set = preferredFilters.get(filterRelationshipTypeId);
			if (set == null || set.isEmpty()) {
				continue;
			}
			RelationshipType relationshipType = antologyTypeModel.getRelationshipTypes().getById(filterRelationshipTypeId);
			Collection<Item> filterItems = subscriptionModel.getRelationships().getItems(relationshipType, share);
			boolean notPreferred = true;
			for (Item item : filterItems) {
				if (set.contains(item.getId())) {
					notPreferred = false;
					break;
				}
			}
			if (notPreferred) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Serialised so two start requests for the same share cannot both miss the existing
	 * DownloadInfo and create it twice. The finally block always fires StartDownloadCompleatEvent,
	 * even after an early return or an exception.
	 */
	private synchronized void onStartDownload(MiniAnthologyModel miniAnthologyModel, File selectedDirectory, boolean external, List<File> selectedFiles, long sizeSelectedFiles) {
		try {
			byte[] torrentBytes = miniAnthologyModel.getTorrentBytes(miniAnthologyModel.getCurrentShareId());
			ITorrent torrent = torrentFactoryWrapper.load(torrentBytes, false, miniAnthologyModel);
			// A null selection means the whole torrent. Choosing every file is turned into null so
			// it is stored the same way as choosing nothing.
			if (selectedFiles != null && torrent.getFiles().size() == selectedFiles.size()) {
				selectedFiles =null;
			}
			DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(miniAnthologyModel.getCurrentShareId());
			if (downloadInfo != null) {
				// A removed download is revived instead of being created again. Its file states
				// are reset to the new selection, and the pause/resume toggle restarts it from
				// STOPPED.
				if (downloadInfo.getDownloadState() == DownloadState.REMOVED) {
					downloadInfo.setDownloadState(DownloadState.STOPPED);
					if(selectedFiles==null){
						for(DownloadFileState fileState :downloadInfo.getSelectedFiles()){
							fileState.setState(FileStateEnum.CHOSEN);
						}
					}else{
						for(DownloadFileState fileState :downloadInfo.getSelectedFiles()){
							if(selectedFiles.contains(fileState.getFile())){
								fileState.setState(FileStateEnum.CHOSEN);
							}else {
								fileState.setState(FileStateEnum.NOT_CHOSEN);
							}
						}
					}
					downloadsController.onPauseResumeDownload(downloadInfo);
					return;
				} else {
					log.error("Torrent already downloaded !!!");
				}
				return;
			}

			// Free space is checked before the default folder is resolved or created. A refused
			// download therefore leaves no new directory behind.
			if (!diskUtils.checkFreeSpace(miniAnthologyModel,selectedDirectory, sizeSelectedFiles)) {
				FirstView.createMessageDialog(frameView,"Ошибка", "Недостаточно места на жестком диске для загрузки этой раздачи.") ;
				return;
			}

			if (selectedDirectory == null) {
				selectedDirectory = propertiesStorage.getFolder(ClientPropertyEnum.DOWNLOADS_FOLDER, miniAnthologyModel.getContentType().getName());
			}
			if (!selectedDirectory.exists()) {
				selectedDirectory.mkdirs();
			}
			// Both flags are read before addContentInfo runs, so they describe the offline catalog
			// as it was before this download. They decide whether screenshots are fetched or only
			// checked against storage.
			boolean newAnthology = anthologyModel.getItems().getById(miniAnthologyModel.getAnthologyId()) == null;
			boolean newShare = anthologyModel.getItems().getById(miniAnthologyModel.getCurrentShareId()) == null;
			offlineCatalogController.addContentInfo(miniAnthologyModel);
			downloadInfo = downloadsController.createDownloadInfo(miniAnthologyModel.getCurrentShareId(), selectedDirectory.getAbsolutePath(), selectedFiles, false);
			downloadInfo.setExternal(external);
			List<Long> listLargeImage = miniAnthologyModel.getLargeScreenShots();
			List<Long> listSmallImage = miniAnthologyModel.getSmalScreenShots();
			if (listLargeImage != null && !listLargeImage.isEmpty()) {
				listLargeImage.clear();
			}
			if (listSmallImage != null && !listSmallImage.isEmpty()) {
				listSmallImage.clear();
			}
			if (miniAnthologyModel.getCurrentShareId() != null) {
				if (newAnthology) {
					onDownloadScreenshoot(miniAnthologyModel, miniAnthologyModel.getAnthologyId());
				} else {
					Item anthology = miniAnthologyModel.getAnthology();
					processScreenshots(miniAnthologyModel, anthology);
				}
				if (newShare) {
					onDownloadScreenshoot(miniAnthologyModel, miniAnthologyModel.getCurrentShareId());
				} else {
					processScreenshots(miniAnthologyModel, miniAnthologyModel.getItems().getById(miniAnthologyModel.getCurrentShareId()));
				}
			}
			onlineCatalogController.setStreamButtonState();
			// Drops the cached torrent bytes for this share once the download is registered.
			miniAnthologyModel.addTorrentBytes(miniAnthologyModel.getCurrentShareId(), null);
			String contentName = miniAnthologyModel.getAnthologyName();
			// Long names are cut to 35 characters and wrapped in quotes with an ellipsis. A
			// 50-character name becomes 1 + 35 + 3 + 1 = 40 characters. Names of 40 or fewer are
			// shown as they are, without quotes.
			if(contentName.length()>40){
				contentName =new StringBuilder("\"").append(contentName.substring(0, 35)).append("...\"").toString();
			}
			String msg = new StringBuilder("Загрузка ").append(contentName).append(" началась!").toString(); 
			messageController.addMessage(MessageModel.downloadStart(msg,msg,miniAnthologyModel));
			model.getOnlineCatalog().fireChanged();
		} catch (Exception e) {
			log.error("Error:", e);
		} finally {
			eventDispatcher.fireEvent(new StartDownloadCompleatEvent(this, miniAnthologyModel.getCurrentShareId()));

		}
	}

	/**
	 * Everything for the item is fetched again when none of its small screenshots are in storage,
	 * or none of its large ones are. A partly stored set is left as it is. An item without small
	 * screenshots returns before the large ones are checked.
	 */
	private void processScreenshots(MiniAnthologyModel miniAnthologyModel, Item item) {
		ItemProperty screenshotsProperty = item.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
		if (screenshotsProperty == null) {
			return;
		}
		List<Long> smallScreenshots = ImagesPropertyHelper.getSmallScreenshots(screenshotsProperty.getValue());
		if (smallScreenshots != null && !smallScreenshots.isEmpty()) {
			if (imageStorage.getImageModels(smallScreenshots).isEmpty()) {
				onDownloadScreenshoot(miniAnthologyModel, item.getId());
				return;
			}
		} else {
			return;
		}
		List<Long> largeScreenshots = ImagesPropertyHelper.getLargeScreenshots(screenshotsProperty.getValue());
		if (largeScreenshots != null && !largeScreenshots.isEmpty()) {
			if (imageStorage.getImageModels(largeScreenshots).isEmpty()) {
				onDownloadScreenshoot(miniAnthologyModel, item.getId());
				return;
			}
		}
	}
}
