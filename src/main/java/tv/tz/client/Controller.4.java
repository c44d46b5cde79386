package tv.tz.client;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.SwingUtilities;
import tv.tz.boot.InstanceManager;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoContentOwnRating;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.TypesEnum;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.StartApplicationEvent;
import tv.tz.client.infotest.AbstarctInfoTest;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.TorrentState;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.player.PlayerController;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.stream.ClientHttpStreamer;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.urlschema.URLSchemaHandler;
import tv.tz.client.view.MainMenuItem;
import tv.tz.tools.ZipFactory;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.TorrentFileRenamer;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;

@Named
@Singleton
public class Controller extends AbstractController implements Runnable, InstanceManager.InstanceListener {
	@Inject
	private MainView mainView;

	@Inject
	private Model model;

	@Inject
	private TorrentClient torrentClient;

	@Inject
	private ClientMemoryStorage clientMemoryStorage;

	@Inject
	private OnlineCatalogController onlineCatalogController;

	@Inject
	private SubscriptionCatalogController subscriptionCatalogController;
	
	@Inject
	private IptvController iptvController;

	@Inject
	private OfflineCatalogController offlineCatalogController;

	@Inject
	private ClientHttpStreamer httpStreamer;

	private String fileToOpen;

	@Inject
	private MessageController messageController;

	@Inject
	private AbstarctInfoTest infoTest;
	@Inject
	private ClientAnthologyModel anthologyModel;
	@Inject
	private DownloadsController downloadsController;
	@Inject
	private DownloadsModel downloadsModel;

	@Inject
	private ClientSpeedAgregator clientSpeedAgregator;
	
	@Inject
	private PlayerController playerController;

	@Inject
	private URLSchemaHandler urlSchemaHandler;


	public void processStreaming(Map<Long, ITorrent> loadedTorrents) throws NoSuchAlgorithmException, IOException {
		Set<Long> sharesId = loadedTorrents.keySet();

		// Fast path: exactly one share holding exactly one file streams file index 0 at once, with
		// no chooser. That file is not checked for being a video.
		if (sharesId.size() == 1 && loadedTorrents.values().iterator().next().getFilenames().size() == 1) {
			requestStreamingUrl(sharesId.iterator().next(), 0L);
			return;
		}
		// Each entry carries its share id and the file's index within that share's video files.
		List<ChoiseFile> videoFileNames = new LinkedList<>();
		for (Long shareId : loadedTorrents.keySet()) {
			// The index restarts at 0 for each share. Non-video files do not advance it. Ignored
			// video files do, so indexes stay aligned with the full video list. Example: [a.txt,
			// b.mkv (ignored), c.mkv] gives c.mkv index 1.
			int indx = 0;
			ITorrent iTorrent = loadedTorrents.get(shareId);
			for (Torrent.TorrentFile torrent : iTorrent.getFiles()) {
				String fileName = torrent.file.getName();
				if (!Utils.isVideoFile(fileName)) {
					continue;
				}
				if (torrent.isIgnored()) {
					indx++;
					continue;
				}
				ChoiseFile choiseFile = new ChoiseFile(shareId, torrent, indx);
				videoFileNames.add(choiseFile);
				indx++;
			}

		}
		// Sorting by name alone mixes files from different shares into one list.
		Collections.sort(videoFileNames, new Comparator<ChoiseFile>() {

			@Override
			public int compare(ChoiseFile t1, ChoiseFile t2) {

				return TorrentFileRenamer.comareNames(t1.getName(), t2.getName());
			}
		});
		mainView.showChoiceFilesToPlayCheckBox(null, videoFileNames);
	}


	private void onDeleteAllContentInfo(Long anthologyId, MiniAnthologyModel contentInfo, boolean isRemoveFromComputer) {
		Item anthology = contentInfo.getItems().getById(anthologyId);
		List<Item> subscriptions = anthologyModel.getSubscriptionsByAnthology(anthology);
		// With no subscriptions, the share data and the anthology item are removed for good (flag
		// true). Otherwise only the index entry goes, and shares are removed with flag false.
		if (subscriptions == null || subscriptions.isEmpty()) {
			Collection<Item> shares = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(),
					anthology);
			for (Item share : shares) {
				offlineCatalogController.removeContentInfo(share.getId(), isRemoveFromComputer, true);
			}
			clientMemoryStorage.removeAnthologyItem(anthologyId, 1L);
		} else {
			Collection<Item> shares = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(),
					anthology);
			for (Item share : shares) {
				offlineCatalogController.removeContentInfo(share.getId(), isRemoveFromComputer, false);
			}
			clientMemoryStorage.removAnthologyFromIndex(anthologyId);
		}
		// All three catalogs and the downloads view are refreshed after either branch, so every
		// list drops the anthology.
		onlineCatalogController.setStreamButtonState();
		offlineCatalogController.removeAnthology(anthologyId);
		model.getOnlineCatalog().fireChanged();
		model.getOfflineCatalog().fireChanged();
		model.getSubscriptionCatalog().fireChanged();
		downloadsController.downloadsModelChanged();
	}

	public void onDeleteContentInfo(Long shareId, MiniAnthologyModel contentInfo, boolean isRemoveFromComputer) {
		Long currentShareId = shareId;
		// A null shareId falls back to the share currently shown in contentInfo.
		if (currentShareId == null) {
			currentShareId = contentInfo.getCurrentShareId();
		}
		Item share = anthologyModel.getItems().getById(currentShareId);
		// An unknown share returns before any change events are fired.
		if (share == null) {
			return;
		}
		Collection<Item> anthologies = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), share);
		// The share must be linked to an anthology; with none, next() throws
		// NoSuchElementException.
		Item anthology = anthologies.iterator().next();
		Collection<Item> shares = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), anthology);
		// Deleting the last share of an anthology deletes the whole anthology instead.
		if (shares.size() == 1) {
			onDeleteAllContentInfo(anthology.getId(), contentInfo, isRemoveFromComputer);
		} else {
			List<Item> subscriptions = anthologyModel.getSubscriptionsByShareId(currentShareId);
			// The share is removed for good only when no subscription refers to it.
			offlineCatalogController.removeContentInfo(currentShareId, isRemoveFromComputer, subscriptions.isEmpty());
			onlineCatalogController.setStreamButtonState();
		}
		model.getOnlineCatalog().fireChanged();
		model.getOfflineCatalog().fireChanged();
		model.getSubscriptionCatalog().fireChanged();
		downloadsController.downloadsModelChanged();
	}

	public void onMainMenuSelect(final MainMenuItem mainMenuItem) {
		model.setCurrentMenuItem(mainMenuItem);
		if (MainMenuItem.ONLINE_CATALOG == mainMenuItem) {
			model.getOnlineCatalog();
			onlineCatalogController.restoreQualityFilter(true);
		} else if (MainMenuItem.OFFLINE_CATALOG == mainMenuItem) {
			offlineCatalogController.restoreQualityFilter(true);
			offlineCatalogController.requestContent();
		} else if (MainMenuItem.SUBSCRIPTION_CATALOG == mainMenuItem) {
			subscriptionCatalogController.requestContent();
		} else if (MainMenuItem.LETTERS == mainMenuItem) {
			messageController.updateMessages();
		}
		eventDispatcher.fireEvent(new MainMenuSelectedEvent(this, mainMenuItem));
	}

	/**
	 * Unlike onMainMenuSelect, this only switches the menu and filters; no content is requested.
	 */
	public void setMainMenu(final MainMenuItem mainMenuItem) {
		model.setCurrentMenuItem(mainMenuItem);
		if (MainMenuItem.ONLINE_CATALOG == mainMenuItem) {
			onlineCatalogController.restoreQualityFilter(true);
		} else if (MainMenuItem.OFFLINE_CATALOG == mainMenuItem) {
			offlineCatalogController.restoreQualityFilter(true);
		}
		eventDispatcher.fireEvent(new MainMenuSelectedEvent(this, mainMenuItem));
	}

	protected void onPlayContent(Long shareId, String fileToPlay) {
		DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
		if (downloadInfo == null) {
			log.error("Content not downloaded !");
			return;
		}
		TorrentState torrentState = downloadInfo.getTorrentState();
		// Only DOWNLOADING blocks playback; a null state still plays.
		if (torrentState != null && torrentState == TorrentState.DOWNLOADING) {
			log.warn("Content {} not downloaded", shareId);
		} else {
			startPlayer(downloadInfo, fileToPlay);
		}

	}

	private void startPlayer(DownloadInfo downloadInfo, final String fileToPlay) {
		try {
			List<File> files = new ArrayList<>();
			File parentFolder = new File(downloadInfo.getParentFolder());
			List<String> allFileNames = torrentClient.getAllFileNames(downloadInfo);
			for (String fileName : allFileNames) {
				// Only files whose state reports them available are considered.
				DownloadFileState fileState = downloadInfo.getFileState(new File(fileName));
				if (fileState.isFileAvialable()) {
					File newFile = new File(parentFolder, fileName);
					files.add(newFile);
				}
			}
			for (File file : files) {
				if (Utils.isVideoFile(file.getName())) {
					// Files are matched to fileToPlay by base name only. A null fileToPlay plays
					// the first available video.
					if (fileToPlay != null && !fileToPlay.equals(file.getName())) {
						continue;
					}
					try {
						startPlayer(file.getAbsolutePath());
					} catch (Exception e) {
						log.error("Unable to start Player:", e);
						// If the player fails on one file, the next matching video is tried. The
						// method returns after the first success.
						continue;
					}
					return;
				}
			}
		} catch (Exception e1) {
			log.error("Exception on play file", e1);
		}
	}

	private void startStreaming(DownloadInfo downloadInfo, String fileToPlay) throws Exception {
		List<String> allFiles = torrentClient.getAllFileNames(downloadInfo);
		for (String fileName : allFiles) {
			DownloadFileState fileState = downloadInfo.getFileState(fileName);
			if (Utils.isVideoFile(fileName) && fileState.isFileAvialable()) {
				// Here fileName may hold a path, so its base name is compared.
				if (fileToPlay != null && !new File(fileName).getName().equals(fileToPlay)) {
					continue;
				}
				try {
					// A failed stream task or player start moves on to the next candidate video.
					String url = httpStreamer.createStreamTask(downloadInfo, fileName);
					startPlayer(url);
				} catch (Exception e) {
					log.error("Unable to start Streaming:", e);
					continue;
				}
				return;
			}
		}
	}

	private void startPlayer(String url) {
		playerController.onPlay(url);
	}

	private void startIptvPlayer(String url, String title) throws IOException {
		PlatformProvider.getCurrentPlatform().openBrowser(url, title, true);
	}

	private void onVote(MiniAnthologyModel contentInfo, float ownRating) {
		if (model.getLogin() == null) {
			mainView.showInformationDialog("Необходима авторизация", "Что бы проголосовать необходимо авторизироваться");
		} else {
			DtoContentOwnRating dtoContentOwnRating = new DtoContentOwnRating(contentInfo.getAnthologyId(), ownRating);
			onAddOwnRating(dtoContentOwnRating);
		}
	}

	private void onGetComments(MiniAnthologyModel contentInfo) {
		requestComments(contentInfo.getAnthologyId());
	}

	private void downloadFolderInit() {
		// Runs on the Swing event thread because it opens a folder chooser.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				File defaultFolder = resourceManager.getFileResource(ResourceEnum.DEFAULT_CATALOG_FOLDER);
				String downloadsDirectory = mainView.showFolderChooser(defaultFolder, true);
				// A cancelled chooser (null) falls back to the default catalog folder.
				if (downloadsDirectory == null) {
					propertiesStorage.setProperty(ClientPropertyEnum.DOWNLOADS_FOLDER, defaultFolder.getAbsolutePath());
				} else {
					propertiesStorage.setProperty(ClientPropertyEnum.DOWNLOADS_FOLDER, downloadsDirectory);
				}
				// Fired only after DOWNLOADS_FOLDER is stored. The source here is the anonymous
				// Runnable, not the Controller.
				eventDispatcher.fireEvent(new StartApplicationEvent(this));
			}
		});
	}

	protected void changeUpnpParameters(boolean serviceWorks) {
		// Stored as "1" or "0".
		propertiesStorage.setProperty(ClientPropertyEnum.UPNP_SERVICE, serviceWorks ? "1" : "0");
	}

	@Override
	public void handleInstanceMessage(String url) {
		// "*" only raises the window. "ftrn:" links go to the scheme handler. Anything else, null
		// included, is treated as a file to add.
		if ("*".equals(url)) {
			mainView.showWindow();
		} else if (url != null && url.startsWith("ftrn:")) {
			urlSchemaHandler.handle(url);
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					mainView.bringToFront();
				}
			});
		} else {
			showAddContentDialog(url);
		}

	}

	public String getFileToOpen() {
		return fileToOpen;
	}

	public void setFileToOpen(String fileToOpen) {
		this.fileToOpen = fileToOpen;
	}

	protected void onSendLogs(LogsData logsData) {
		File zipFile = makeArchive(logsData.getFile(), logsData);
		// The user may cancel during makeArchive, which clears the flag; nothing is sent then.
		if (model.isSendLogsProcess()) {
			sendToServlet(zipFile, logsData, true);
		}
	}

	protected File makeArchive(final File smallZipFile, LogsData logsData) {
		File zipFile = null;
		// The flag is set before collecting; the cancel button clears it and stops the info test
		// and speed aggregation.
		model.setSendLogsProcess(true);
		if (logsData.isInfo()) {
			mainView.showSimpleWaitingDialog(
					"Приложение подготавливает отладочную информацию для отправки в техподдержку. "
							+ "Пожалуйста, проявите терпение, процесс может занять до 10 минут.",
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							model.setSendLogsProcess(false);
							mainView.showSimpleWaitingDialog(false);
							infoTest.stop();
							clientSpeedAgregator.stop();
						}
					});
		}
		// A Set, so a log file listed twice is zipped once.
		Set<String> files = new HashSet<>();
		if (logsData.isInfo()) {
			Set<String> logFiles = diskUtils.getLogFiles();
			files.addAll(logFiles);
		}
		List<String> files_db = new LinkedList<>();
		if (smallZipFile != null) {
			files_db.add(smallZipFile.getAbsolutePath());
		}
		// Files of the DB folder's parent are collected one directory level deep; deeper levels
		// are listed but not descended.
		if (logsData.isInfo()) {
			File dir = resourceManager.getFileResource(ResourceEnum.DB_DIR).getParentFile();
			List<File> listFiles = new LinkedList<File>(Arrays.asList(dir.listFiles()));
			for (int i = 0; i < listFiles.size(); i++) {
				File file = listFiles.get(i);
				if (file.isFile()) {
					files_db.add(file.getAbsolutePath());
				} else if (file.isDirectory()) {
					for (File child : file.listFiles()) {
						files_db.add(child.getAbsolutePath());
					}
				}
			}
		}
		if (logsData.isInfo()) {
			try {
				File infotestDir = new File(System.getProperty("user.home") + "/Futuron/infotest");
				if (!infotestDir.exists()) {
					infotestDir.mkdir();
				}
				infoTest.processInfotest();
				// After the info test, the flag is checked again so a cancel skips collecting its
				// output. The inner loops check it per file as well.
				if (model.isSendLogsProcess()) {
					File dir = new File(System.getProperty("user.home"), "/Futuron/infotest");
					if (dir.exists()) {
						List<File> listFiles = new LinkedList<>(Arrays.asList(dir.listFiles()));
						for (int i = 0; i < listFiles.size(); i++) {
							File file = listFiles.get(i);
							if (file.isFile()) {
								files.add(file.getAbsolutePath());
							} else if (file.isDirectory()) {
								for (File child : file.listFiles()) {
									files.add(child.getAbsolutePath());
									if (!model.isSendLogsProcess()) {
										break;
									}
								}
							}
							if (!model.isSendLogsProcess()) {
								break;
							}
						}
					}
				}
			} catch (Exception e1) {
				log.debug("didn't add infotest data ", e1);
			}
		}
		// A cancelled run returns null. So does a run that collected nothing or failed to write
		// the zip.
		if (model.isSendLogsProcess()) {
			if (!files.isEmpty() || !files_db.isEmpty()) {
				try {
					// A timestamp in the prefix keeps names distinct; the temp file is removed
					// when the JVM exits.
					zipFile = File.createTempFile("logs" + System.currentTimeMillis(), ".zip");
					zipFile.deleteOnExit();
					ZipFactory.createZip(zipFile, new ArrayList<>(files), files_db);

				} catch (IOException e) {
					log.error("error on create zip", e);
					zipFile = null;
				}
			}
			addTestSpeed(logsData);
			// Closed here only on normal completion; the cancel listener closes it itself.
			mainView.showSimpleWaitingDialog(false);
		}
		return zipFile;
	}


	private void setTagTypeAuthor(RawData contentInfo) {
		// Needs a logged-in user; the creator field gets the current login name.
		String userName = model.getLogin().getLogin();
		ItemPropertyTypeEnum type = ItemPropertyTypeEnum.ITEM_CREATOR;
		AbstractInfoField author = new AbstractInfoField(type.getId(), TypesEnum.ITEM_TYPE, type.getNameRu(),
				type.getType()) {
		};
		author.setValue(userName);
		contentInfo.addField(author);
	}



	private void updateApp(String downloadUrl, boolean needUpdate) {
	}

	protected void updateCurrentContentInfo() {
		onlineCatalogController.onUpdateCurrentContentDetails();
		offlineCatalogController.onUpdateCurrentContentDetails();
		subscriptionCatalogController.onUpdateCurrentContentDetails();
	}

	protected void clearContentFilter(MainMenuItem mainMenuItem) {
		// Menu items not listed have no filters to clear.
		switch (mainMenuItem) {
		case DOWNLOAD_CATALOG:
			downloadsController.clearContentFilters();
			break;
		case OFFLINE_CATALOG:
			offlineCatalogController.clearContentFilters();
			break;
		case ONLINE_CATALOG:
			onlineCatalogController.clearContentFilters();
			break;
		case TVIPTV:
			iptvController.clearContentFilters();
		default:
			break;
		}
	}

	private void showAddContentDialog(final String fileToOpen) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Login is read again after the login dialog. The add dialog opens only if a login
				// exists by then.
				if(model.getLogin() == null) {
					mainView.showLoginDialog(model);
				}
				if (model.getLogin() != null) {
					mainView.showAddContentDialog(fileToOpen, model);
				}
			}
		});
	}
}
