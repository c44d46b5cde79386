package tv.tz.client;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import tv.tz.boot.InstanceManager;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoAnthologyDataRequest;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoContentRequest;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoContentStreamerRequest;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoMessageRequest;
import tv.tz.catalog.content.dto.DtoTorrentFile;
import tv.tz.catalog.content.model.ContentFilterDtoFactory;
import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.client.anthology.ClientAnthologyFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.TestSpeedStateEvent;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.images.DownloadCompleatLitener;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.Model;
import tv.tz.client.model.TorrentState;
import tv.tz.client.model.UploadsInfo;
import tv.tz.client.model.UploadsModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.view.FirstView;
import tv.tz.tools.PasswordTools;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.dto.client.DtoExternalData;
import tv.tzf.anthology.helper.ImagesPropertyHelper;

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
    private ClientMemoryStorage clientMemoryStorage;
    @Inject
    private SubscriptionCatalogController subscriptionCatalogController;
    @Inject
    private MainView frameView;
    @Inject
    private MessageController messageController;
    private ScheduledFuture<?> completeUploadingTask;
    @Inject
    private ClientAnthologyFactory anthologyFactory;
    @Inject
    private ClientAnthologyModel anthologyModel;
    @Inject
    protected AnthologySyncManager anthologySyncManager;
    @Inject
    private DownloadsController downloadsController;
    @Inject
    private ClientSpeedAgregator clientSpeedAgregator;
    @Inject
    private ClientDataDownloadWorker dataDownloadWorker;

    protected void makeTestSpeed() {
        // The speed test runs on its own thread so the caller is not blocked.
        Thread t = new Thread() {
            @Override
            public void run() {
                Map<String, Long> speedData = clientSpeedAgregator.testSpeed();
                // On failure the state event is still fired so the test is marked finished.
                if (speedData == null) {
                    FirstView.createMessageDialog(frameView, "Сообщение", "Скорость загрузки: ошибка выполнения теста");
                    eventDispatcher.fireEvent(new TestSpeedStateEvent(this, "Тест скорости", true));
                    return;
                }
                long sum = 0;
                long count = 0;
                long averageSpeed = 0;
                // Null samples are skipped and the average stays 0 when none are left; e.g. 100,
                // null, 300 gives sum 400, count 2, average 200.
                for (Long b : speedData.values()) {
                    if (b == null) {
                        continue;
                    } else {
                        sum += b;
                        count++;
                    }
                }
                if (count > 0) {
                    averageSpeed = sum / count;
                }
                FirstView.createMessageDialog(frameView, "Сообщение", "Скорость загрузки: " + clientSpeedAgregator.speedToString(averageSpeed));
                eventDispatcher.fireEvent(new TestSpeedStateEvent(this, "Тест скорости", true));

                // The results are also sent as a log record, along with the per-source speeds and
                // the average.
                LogsData logsData = new LogsData(null, "Другой город", "Другое", "Тест скорости", null, "email", null, false);
                clientSpeedAgregator.appendSpeedData(logsData, speedData);
                clientSpeedAgregator.appendAverageSpeedData(logsData, averageSpeed);
                sendToServlet(null, logsData, false);
            }
        };
        t.start();
    }

    /**
     * Only info log records get speed data, and the test runs on the caller's thread.
     */
    private void addTestSpeed(LogsData logsData) {
        if (!logsData.isInfo()) {
            return;
        }
        Map<String, Long> speedData = clientSpeedAgregator.testSpeed();
        clientSpeedAgregator.appendSpeedData(logsData, speedData);
    }

    @Override
    public DtoLogin getAuthDate() {
        String login = propertiesStorage.getProperty(ClientPropertyEnum.USER_NAME);
        String password = propertiesStorage.getProperty(ClientPropertyEnum.USER_PWD);
        // No login is returned unless both name and password are stored; the stored password is
        // decoded before it goes into the DTO.
        if (login == null || password == null) {
            return null;
        }
        DtoLogin dtoLogin = new DtoLogin();
        dtoLogin.setLogin(login);
        String p = PasswordTools.decodingPwd(password);
        dtoLogin.setPassword(p);
        return dtoLogin;
    }

    public void resumeUploading() {
        if (completeUploadingTask != null) {
            return;
        }
        // Only one resume task may be pending; the task clears its handle before calling this
        // again, so the guard lets it reschedule itself and resuming repeats every 60 seconds.
        completeUploadingTask = timer.schedule(new ClientTimerTask() {
            @Override
            protected void execute() {
                torrentClient.resumeUploading();
                completeUploadingTask = null;
                resumeUploading();
            }
        }, 60000);//60 sec
    }

    public void onLocalContentExist(DownloadInfo downloadInfo) {
        // Null is ignored; otherwise the duplicate download entry is dropped before the user is
        // told.
        if (downloadInfo == null) {
            return;
        }
        downloadsController.deleteDownloadInfo(downloadInfo);
        mainView.showInformationDialog("Раздача не добавлена", "Уже имеется раздача с такими же данными");
    }

    public void onClickedDownloadButton(List<Long> sharesId, boolean saveAs, boolean resume) {
        model.getWaitTorrentModel().waitTorrents(sharesId, saveAs, false, resume);
        // With several shares selected, the root directories of all of them are shown instead of
        // one torrent's files.
        if (sharesId.size() > 1) {
            //нужно показать корневые директории всех выбраных анонсов
            mainView.showChoiceTorrentFiles(null);
        }
        // Catalogs are tried in order: online, offline, then subscription; the first whose current
        // content holds the first id wins.
        MiniAnthologyModel mini = getMiniModel(sharesId, model.getOnlineCatalog());
        if (mini == null) {
            mini = getMiniModel(sharesId, model.getOfflineCatalog());
        }
        if (mini == null) {
            mini = getMiniModel(sharesId, model.getSubscriptionCatalog());
        }
        for (final Long shareId : sharesId) {
            Item share = mini.getItems().getById(shareId);
            final ItemProperty property = share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
            String infohash = property.getValue();
            //запрашиваем торрент файл
            final DtoTorrentFile dto = new DtoTorrentFile();
            dto.setContentId(shareId);
            // Each share gets its own DTO captured by the callback, so torrent bytes arriving out
            // of order still land on the right content id.
            dataDownloadWorker.requestTorrents(infohash, new DownloadCompleatLitener() {
                @Override
                public void success(byte[] fileBytes, String url) {
                    dto.setTorrentFile(fileBytes);
                    onTorrentDownload(dto);
                }
            });
        }
    }

    private MiniAnthologyModel getMiniModel(List<Long> anthologiesId, CatalogModel catalog) {
        MiniAnthologyModel mini = catalog.getCurrentContentInfo();
        if (mini != null) {
            // Only the first id decides whether this catalog holds the selection, so the list must
            // not be empty and all ids are expected to sit in the same catalog.
            Item share = mini.getItems().getById(anthologiesId.iterator().next());
            if (share != null) {
                return mini;
            }
        }
        return null;
    }

    public void requestContentDetails(Long anthologyId) {
        // The wait marker is set and listeners notified before the request is written.
        model.getOnlineCatalog().setWaitForContentDetails(anthologyId);
        model.getOnlineCatalog().fireChanged();
        DtoContentFilter filterDto = contentFilterFactory.createDto(model.getOnlineCatalog().getContentFilter());
        DtoContentRequest dto = new DtoAnthologyDataRequest(anthologyId, filterDto);

        Message message = clientMessageFactory.getSystemCommandFactory().createGetAnthologyDataCommand(dto);
        model.getCatalogSession().writeMessage(message);
    }

    /**
     * All three catalogs are refreshed before subscription content is requested.
     */
    private void onAuthEventComplited() {
        eventDispatcher.fireEvent(new CatalogChangedEvent(this, model.getOnlineCatalog()));
        eventDispatcher.fireEvent(new CatalogChangedEvent(this, model.getOfflineCatalog()));
        eventDispatcher.fireEvent(new CatalogChangedEvent(this, model.getSubscriptionCatalog()));
        subscriptionCatalogController.requestContent();
    }

    public void setRequestedContent(MiniAnthologyModel mini) {
        model.getOnlineCatalog().addContent(mini);
        model.getOnlineCatalog().setRequestedContentDetails(mini.getAnthologyId());
    }

    public void setRequestedChannel(MiniAnthologyModel mini) {
        model.getIptvModel().addContent(mini);
        model.getIptvModel().setRequestedContentDetails(mini.getAnthologyId());
    }

    public void requestServerMessages(MessageTypeEnum messageTypeEnum) {
        MessageModel last = messageController.getLastServerMessage(messageTypeEnum);
        // Stays null when no message of this type is stored yet.
        Long lastMessageId = null;
        if (last != null) {
            lastMessageId = last.getExternalId();
        }
        DtoMessageRequest dtoRequest = new DtoMessageRequest();
        dtoRequest.setLastId(lastMessageId);
        dtoRequest.setMessageType(messageTypeEnum);
        Message message = clientMessageFactory.getSystemCommandFactory().createGetServerMessageCommand(dtoRequest);
        model.getCatalogSession().writeMessage(message);
    }

    /**
     * Runs once a day; deleteOldNotices schedules the next run, so the chain continues as long as
     * each run finishes.
     */
    private void registrNoticeCleaner() {
        timer.schedule(new ClientTimerTask() {
            @Override
            protected void execute() {
                deleteOldNotices();
            }
        }, 86400000L);//1 day
    }

    private void deleteOldNotices() {
        messageController.deleteOldNotices();
        registrNoticeCleaner();
    }

    private void requestStreamingUrl(Long contentId, Long torrentFileId) {
        DtoContentStreamerRequest request = new DtoContentStreamerRequest();
        request.setContentId(contentId);
        request.setFileId(torrentFileId);
        Message message = clientMessageFactory.getSystemCommandFactory().createGetContentStreamer(request);
        model.getCatalogSession().writeMessage(message);
    }

    public void onClickedStreamButton(List<Long> sharesId) {
        // Marks the shares as waited for streaming, not saving or resuming.
        model.getWaitTorrentModel().waitTorrents(sharesId, false, true, false);
        MiniAnthologyModel mini = getMiniModel(sharesId, model.getOnlineCatalog());
        if (mini == null) {
            mini = getMiniModel(sharesId, model.getOfflineCatalog());
        }
        if (mini == null) {
            mini = getMiniModel(sharesId, model.getSubscriptionCatalog());
        }
        for (final Long shareId : sharesId) {
            final DtoTorrentFile dto = new DtoTorrentFile();
            dto.setContentId(shareId);
            Item share = mini.getItems().getById(shareId);
            ItemProperty property = share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
            String infohash = property.getValue();
            //запрашиваем торрент файл
            dataDownloadWorker.requestTorrents(false, false, infohash, new DownloadCompleatLitener() {
                @Override
                public void success(byte[] fileBytes, String url) {
                    dto.setTorrentFile(fileBytes);
                    onTorrentDownload(dto);
                }
            });
        }

    }

    private Long getSelectedFileIndex(LinkedList<String> moviesDescribe, List<String> videoFileNames) {
        Long selectedIndex = 0L;
        for (String selected : moviesDescribe) {
            for (String data : videoFileNames) {
                if (data.equalsIgnoreCase(selected)) {
                    break;
                }
                selectedIndex++;
            }
        }
        return selectedIndex;
    }

    public void sendNewAnthologyData(DtoAnthologyRawData rawData) {
        Message message = clientMessageFactory.getSystemCommandFactory().createAddNewShare(rawData);
        model.getCatalogSession().writeMessage(message);
    }

    protected void requestSearchAnthologyList(RawData rawData) {
        DtoAnthologyRawData dto = dtoObjectFactory.createDto(rawData);
        Message message = clientMessageFactory.getSystemCommandFactory().createGetListAnthologyWithSearch(dto);
        model.getCatalogSession().writeMessage(message);
    }

    private void saveScreenshots(ContentScreenshots bean, long shareId) {
        //find share by id
        Item share = anthologyModel.getItems().getById(shareId);
        if (share != null) {
            // Locking on the share keeps two screenshot saves from reading the same property value
            // and one overwriting the other's added screenshot.
            synchronized (share) {
                //add screenshot to model
                AnthologyCommandPack commandPack = new AnthologyCommandPack(1l);
                commandPack.setDate(System.currentTimeMillis());
                ItemProperty property = share.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
                // The first screenshot creates the SCREENSHOTS property; later ones append to its
                // value and go out as an update instead of an add.
                if (property == null) {
                    property = new ItemProperty(share, ItemPropertyTypeEnum.SCREENSHOTS.getId(), ImagesPropertyHelper.addScreenshot(null, bean.getSmallScreenshoot().getCatalogId(), bean.getLargeScreenshoot().getCatalogId()));
                    commandPack.addItemProperty(property);
                } else {
                    String value = property.getValue();
                    value = ImagesPropertyHelper.addScreenshot(value, bean.getSmallScreenshoot().getCatalogId(), bean.getLargeScreenshoot().getCatalogId());
                    property.setValue(value);
                    commandPack.updateItemProperty(property);
                }
                anthologySyncManager.processCommandPack(commandPack);
            }
        }
    }

    /**
     * Returns the new model only when the reply carries DtoExternalData; string and exception
     * replies return null after showing a dialog.
     */
    private MiniAnthologyModel createNewShare(MessageProcessingContext messageProcessingContext) {
        Message message = messageProcessingContext.getIncomingMessage();
        MiniAnthologyModel newModel = null;
        if (message.getCommandValue() instanceof DtoExternalData) {
            DtoExternalData data = (DtoExternalData) message.getCommandValue();
            newModel = anthologyFactory.createModel(data);
            Long downloadId = data.getDownloaInfodId();
            UploadsModel uploadsModel = model.getUploadsModel();
            // The pending upload is taken out of the uploads model by its download id and becomes
            // a seeding, fully downloaded entry under the new share id.
            UploadsInfo uploadsInfo = uploadsModel.removeDownloadInfo(downloadId);
            DownloadInfo downloadInfo = uploadsInfo.getDownloadInfo();
            Long shareId = data.getShareId();
            downloadInfo.setShareId(shareId);
            downloadInfo.setTorrentState(TorrentState.SEEDING);
            downloadInfo.setDownloaded(true);
            downloadInfo.setDownloadState(DownloadState.RUNNING);
            newModel.addTorrentBytes(shareId, data.getTorrentFile());
            newModel.setAnthologyId(newModel.getAnthologyId());

            newModel.setCurrentShareId(shareId);
            // A failure to store the new content is only logged; the download entry is still
            // updated below.
            try {
                clientMemoryStorage.addNewContentDetails(newModel);
            } catch (IOException e) {
                log.warn("Error an Add Content:", e);
            }
            downloadsController.updateDownloadInfo(downloadInfo);
            downloadsController.downloadsModelChanged();

            //загружаем данные по анонсу в клиент
            MiniAnthologyModel mini = model.getOnlineCatalog().getCurrentContentInfo();
            // Details are requested again only when the online catalog is currently showing this
            // anthology.
            if (mini != null && mini.getAnthologyId().equals(newModel.getAnthologyId())) {
                requestContentDetails(newModel.getAnthologyId());
            }
            // Screenshots kept with the upload are sent only after the share id exists, since each
            // one is tied to it.
            Collection<ContentScreenshots> sreenshots = uploadsInfo.getScreenshots();
            if (sreenshots != null) {
                for (ContentScreenshots screenshot : sreenshots) {
                    DtoContentScreenshots dtoContentScreenshots = dtoObjectFactory.createDto(screenshot);
                    dtoContentScreenshots.setItemId(shareId);
                    dtoContentScreenshots.setNewAnthology(uploadsInfo.isNewAnthology());
                    sendScreenshoot(dtoContentScreenshots);
                }
            }
        } else if (message.getCommandValue() instanceof String) {
            String messageString = message.getCommandValue().toString();
            log.warn("Unexpected command value: " + messageString);
            showLastAddNewDialog();
            // This exact server text means the catalogs are temporarily offline and gets a "retry
            // later" notice; any other text is shown as it is.
            if ("Not all catalogs are online, we can't process this operation".equals(messageString)) {
                FirstView.createMessageDialog(frameView, "Уведомление", "Добавление раздач временно недоступно. Попробуйте повторить через 5-10 минут.");
            } else {
                FirstView.createMessageDialog(frameView, "Ошибка создания раздачи", messageString);
            }
        } else if (message.getCommandValue() instanceof ServerException) {
            showLastAddNewDialog();
            ServerException serverException = (ServerException) message.getCommandValue();
            String messageString = serverException.getMessage();
            // For a duplicate share the local id follows "id=", e.g. "... id=42" gives 42, and
            // that download entry is removed; any parse failure is only logged, and the dialog is
            // still shown.
            if (messageString.contains("already exist")) {
                try {
                    Long id = new Long(new String(messageString.split("id=")[1]));
                    downloadsController.deleteDownloadInfo(id);
                } catch (Exception ex) {
                    log.debug("Exception", ex);
                }
                FirstView.createMessageDialog(frameView, "Ошибка создания раздачи", "Раздача с такими данными уже существует на каталоге!");
            }
        }
        return newModel;
    }

}
