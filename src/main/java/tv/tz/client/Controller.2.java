package tv.tz.client;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JButton;
import tv.tz.boot.InstanceManager;
import tv.tz.catalog.ads.AdsProviderComponentEnum;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoRestoreParentPincode;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.voting.DtoVotes;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.storage.StorageException;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AdsRequestEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.CancelPlayEvent;
import tv.tz.client.event.CancelUpdateAppEvent;
import tv.tz.client.event.ChangeAutostartParametersEvent;
import tv.tz.client.event.ChangeDownloadsParameters;
import tv.tz.client.event.ChangeNotificationSettingsEvent;
import tv.tz.client.event.ChangeUpnpParameters;
import tv.tz.client.event.ChangeUserProfileEvent;
import tv.tz.client.event.ClickedDownloadButtonEvent;
import tv.tz.client.event.CloseToTrayEvent;
import tv.tz.client.event.CopyContentDescriptionEvent;
import tv.tz.client.event.DeleteAllDownloadedContentEvent;
import tv.tz.client.event.DeleteDownloadedContentEvent;
import tv.tz.client.event.DownloadingCompleatEvent;
import tv.tz.client.event.GetAllThumbsEvent;
import tv.tz.client.event.GetContentExternalDataEvent;
import tv.tz.client.event.GetIptvEvent;
import tv.tz.client.event.GetScreenShootEvent;
import tv.tz.client.event.IptvCategorySelectEvent;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.MailSubscriptionChangedEvent;
import tv.tz.client.event.MainMenuClickCurrentEvent;
import tv.tz.client.event.MainMenuClickEvent;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.event.NewContentEvent;
import tv.tz.client.event.OnLoginLogoutEvent;
import tv.tz.client.event.OpenPartnerStatisticsEvent;
import tv.tz.client.event.OpenURLVideoEvent;
import tv.tz.client.event.ParentControlRestorePincodeEvent;
import tv.tz.client.event.ParentControlUpdateEvent;
import tv.tz.client.event.PlayChosenContentEvent;
import tv.tz.client.event.PlayContentEvent;
import tv.tz.client.event.PlayContentFromNotificationsEvent;
import tv.tz.client.event.RepostAnthologyEvent;
import tv.tz.client.event.RequestCommentsEvent;
import tv.tz.client.event.RequestStreamingUrlEvent;
import tv.tz.client.event.SearchListAnthologyEvent;
import tv.tz.client.event.SelectFileToPlayEvent;
import tv.tz.client.event.SendLogsEvent;
import tv.tz.client.event.SendTestSpeedEvent;
import tv.tz.client.event.SendUserStatisticsEvent;
import tv.tz.client.event.ShowAddContentDialogEvent;
import tv.tz.client.event.ShowFindAntologyListEvent;
import tv.tz.client.event.ShowInformationDialogEvent;
import tv.tz.client.event.ShowWaitDialogEvent;
import tv.tz.client.event.StartApplicationEvent;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.client.event.TorrentInitializationCompletedEvent;
import tv.tz.client.event.VoteEvent;
import tv.tz.client.event.letters.ChangeLettersStatus;
import tv.tz.client.event.letters.LetterFiltersChanged;
import tv.tz.client.event.letters.LetterIsSavedEvent;
import tv.tz.client.event.letters.LetterIsShownEvent;
import tv.tz.client.event.letters.LettersCategorySelectEvent;
import tv.tz.client.event.news.ClickMainPageItem;
import tv.tz.client.event.news.VoteAnswersEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.Model;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.model.UploadsInfo;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.helper.NotificationPropertyHelper;
import tv.tz.client.persistance.messages.LetterTypeEnum;
import tv.tz.client.persistance.parentalcontrol.ParentControlManager;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.upnp.UpnpMediaService;
import tv.tz.client.view.AddNewContentDialog;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.newspage.NewsButtons;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.repost.RepostHelper;

/**
 * Singleton controller that turns UI events into catalog, download, playback, letter and settings
 * actions.
 */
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
    private OfflineCatalogController offlineCatalogController;
    @Inject
    private MessageController messageController;
    @Inject
    private ParentControlManager parentControlManager;
    @Inject
    private UpnpMediaService upnpMediaService;
    @Inject
    private DownloadsController downloadsController;

    private DownloadInfo downloadInfo;

    /**
     * Runs after injection, so every injected collaborator is set before any listener can fire.
     * The base class registers its listeners before the ones below.
     */
    @PostConstruct
    @Override
    public void registerUIListeners() {
        super.registerUIListeners();
        eventDispatcher.addListener(StartApplicationEvent.class,
                        new AppEventListener() {
                            @Override
                            public void handleAppEvent(AppEvent appEvent) {
                                startApplication();
                            }
                        });
        eventDispatcher.addListener(NewContentEvent.class,
                        new AppEventListener() {
                            @Override
                            public void handleAppEvent(AppEvent appEvent) {
                                NewContentEvent newContentEvent = (NewContentEvent) appEvent;
                                try {
                                    AddNewContentDialog addNewContentDialog = null;
                                    if (newContentEvent.getSource() instanceof AddNewContentDialog) {
                                        addNewContentDialog = (AddNewContentDialog) newContentEvent.getSource();
                                        UploadsInfo uploadsInfo = addNewContentDialog.getUploadsInfo();
                                        if (uploadsInfo != null) {
                                            // The torrent bytes and infohash are read from the
                                            // stored upload before setRawData replaces it on the
                                            // next lines. Reordering these steps would lose them,
                                            // because the edited details from the event do not
                                            // carry the torrent.
                                            byte[] torrent = uploadsInfo.getRawData().getTorrent();
                                            String torrentInfohash = uploadsInfo.getRawData().getTorrentInfohash();
                                            RawData newRawData = newContentEvent.getContentDetails();
                                            newRawData.setTorrent(torrent);
                                            newRawData.setTorrentInfohash(torrentInfohash);
                                            uploadsInfo.setRawData(newRawData);
                                            // For an upload already prepared by the dialog,
                                            // initialization is completed directly, and the early
                                            // return skips onAddNewShare so the share is not added
                                            // twice.
                                            onContentInitializationCompleted(uploadsInfo.getDownloadInfo(), uploadsInfo.getRawData());
                                            return;
                                        }
                                    }
                                    // Reached when the source is not the dialog, or the dialog has
                                    // no upload info. In the first case addNewContentDialog is
                                    // still null.
                                    onAddNewShare(newContentEvent.getContentDetails(), addNewContentDialog, true);
                                } catch (Exception e) {
                                    log.error("Error: ", e);
                                }
                            }
                        });
        eventDispatcher.addListener(StartDownloadEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        StartDownloadEvent startDownloadEvent = (StartDownloadEvent) appEvent;
                        List<File> files = startDownloadEvent.getFiles();
                        // The selected files and their total size are passed along as given by the
                        // event.
                        long sizeSelectedFiles = startDownloadEvent.getSelectedSize();
                        onStartDownload(startDownloadEvent.getContentDetails(), startDownloadEvent.getSelectedDirectory(), false, files, sizeSelectedFiles);
                    }
                });
        eventDispatcher.addListener(DeleteDownloadedContentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, "Пожалуйста подождите", "Идет удаление..."));
                        try {
                            DeleteDownloadedContentEvent deleteDownloadedContent = (DeleteDownloadedContentEvent) appEvent;
                            MiniAnthologyModel contentInfo = deleteDownloadedContent.getContentInfo();
                            Collection<Long> shares = deleteDownloadedContent.getShares();
                            // Shares are deleted one by one. An exception on one share ends the
                            // loop, so later shares in the collection are left as they were.
                            for (Long shareId : shares) {
                                onDeleteContentInfo(shareId, contentInfo, deleteDownloadedContent.isRemoveFromComputer());
                            }
                        } catch (Exception e) {
                            log.debug("Exception deleting content{}", e);
                        } finally {
                            // Fired in finally so the wait dialog opened above is always closed,
                            // even when a deletion throws. The event source here is the anonymous
                            // listener, not the controller.
                            eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, null));
                        }
                    }
                });
        eventDispatcher.addListener(DeleteAllDownloadedContentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, "Пожалуйста подождите", "Идет удаление..."));
                        try {
                            DeleteAllDownloadedContentEvent event = (DeleteAllDownloadedContentEvent) appEvent;
                            MiniAnthologyModel contentInfo = event.getContentInfo();
                            // A null content info throws here; the catch logs it and finally still
                            // closes the wait dialog.
                            Long anthologyId = contentInfo.getAnthologyId();
                            onDeleteAllContentInfo(anthologyId, contentInfo, event.isRemoveFromComputer());
                        } catch (Exception e) {
                            log.debug("Exception deleting content{}", e);
                        } finally {
                            eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, null));
                        }
                    }
                });

        eventDispatcher.addListener(MainMenuClickEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        MainMenuClickEvent mainMenuClickEvent = (MainMenuClickEvent) appEvent;
                        onMainMenuSelect(mainMenuClickEvent.getMainMenuItem());
                        // Every menu click also fires an ads request, including a click on the
                        // item already shown.
                        eventDispatcher.fireEvent(new AdsRequestEvent(this, true));
                    }
                });

        eventDispatcher.addListener(TorrentInitializationCompletedEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        TorrentInitializationCompletedEvent torrentInitializationCompleted = (TorrentInitializationCompletedEvent) appEvent;
                        onContentInitializationCompleted(torrentInitializationCompleted.getDownloadInfo(),
                                torrentInitializationCompleted.getAnthologyRawData());
                    }
                });

        eventDispatcher.addListener(VoteEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        VoteEvent voteEvent = (VoteEvent) appEvent;
                        onVote(voteEvent.getContentInfo(), voteEvent.getOwnRating());
                    }
                });

        eventDispatcher.addListener(PlayContentFromNotificationsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        PlayContentFromNotificationsEvent event = (PlayContentFromNotificationsEvent) appEvent;
                        Collection<Long> shares = event.getShareIds();
                        MiniAnthologyModel miniAnthologyModel = event.getMiniAnthologyModel();
                        // Unlike PlayContentEvent, a notification always offers shares from the
                        // online catalog, whatever menu item is current.
                        if (shares == null || shares.isEmpty()) {
                            mainView.choseShareItemFromNotification(model.getOnlineCatalog(), miniAnthologyModel, "Смотреть");
                        } else {
                            // The event source must be a JButton; any other source makes this cast
                            // throw.
                            preparingForPlayingContent((JButton) appEvent.getSource(), new ArrayList<Long>(shares), miniAnthologyModel);
                        }
                    }
                });

        eventDispatcher.addListener(PlayContentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        PlayContentEvent event = (PlayContentEvent) appEvent;
                        JButton parent = (JButton) event.getSource();
                        Collection<Long> sharesId = event.getShareIds();
                        MiniAnthologyModel miniAnthologyModel = event.getMiniAnthologyModel();
                        // The preroll anthology is set before either branch, so the ad is tied to
                        // this content whether the user still has to pick a share or playback
                        // starts at once.
                        adsModel.setPrerollAnthologyId(miniAnthologyModel.getAnthologyId());
                        // Without share ids the user picks a share first. The offline catalog is
                        // used only while the offline menu item is current; every other item uses
                        // the online catalog.
                        if (sharesId == null || sharesId.isEmpty()) {
                            CatalogModel catalogModel = model.getOnlineCatalog();
                            if (MainMenuItem.OFFLINE_CATALOG == model.getCurrentMenuItem()) {
                                catalogModel = model.getOfflineCatalog();
                            }
                            mainView.choseShareItem(catalogModel, miniAnthologyModel, "Смотреть");
                        } else {
                            // The ids are copied into a new list, so the handler below gets its
                            // own List and not the collection held by the event.
                            preparingForPlayingContent(parent, new ArrayList<Long>(sharesId), miniAnthologyModel);
                        }
                    }
                });

        eventDispatcher.addListener(RequestStreamingUrlEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        RequestStreamingUrlEvent event = (RequestStreamingUrlEvent) appEvent;
                        // The chosen file name is turned into its index among the video file names
                        // before the streaming URL is requested.
                        Long fileIndex = getSelectedFileIndex(event.getChosen(), event.getVideoFileNames());
                        requestStreamingUrl(event.getCatalogId(), fileIndex);
                    }
                });

        eventDispatcher.addListener(PlayChosenContentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        PlayChosenContentEvent event = (PlayChosenContentEvent) appEvent;
                        onPlayContent(event.getShareId(), event.getFileToPlay());
                    }
                });

        eventDispatcher.addListener(RequestCommentsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        RequestCommentsEvent contentCommentsEvent
                                = (RequestCommentsEvent) appEvent;
                        onGetComments(contentCommentsEvent.getContentInfo());
                    }
                });
        eventDispatcher.addListener(SendLogsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        SendLogsEvent newEvent = (SendLogsEvent) appEvent;
                        LogsData logsData = newEvent.getLogsData();
                        onSendLogs(logsData);
                    }
                });

        eventDispatcher.addListener(ShowAddContentDialogEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // The user counts as logged in whenever the model holds a login. Otherwise
                        // the dialog is replaced by a notice to sign in.
                        boolean login = model.getLogin() != null;
                        if (login) {
                            ShowAddContentDialogEvent event = (ShowAddContentDialogEvent) appEvent;
                            mainView.showAddContentDialog(event.getContentType(), event.getMiniAnthologyModel(),
                                    event.getAnthologyId(), event.getFile(), model, event.getRawData(), event.isEditable());
                        } else if (!login) {
                            mainView.showInformationDialog("Необходима авторизация", "Для добавления контента необходимо авторизироваться!");
                        }
                    }
                });
        eventDispatcher.addListener(ShowFindAntologyListEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // The same login rule as for adding content guards the anthology search
                        // dialog.
                        boolean login = model.getLogin() != null;
                        if (login) {
                            ShowFindAntologyListEvent event = (ShowFindAntologyListEvent) appEvent;
                            CatalogModel catalogModel = model.getOnlineCatalog();
                            mainView.showFindAnthologyDialog(event.getContentType(), model, catalogModel);
                        } else if (!login) {
                            mainView.showInformationDialog("Необходима авторизация", "Для добавления контента необходимо авторизироваться!");
                        }
                    }
                });

        eventDispatcher.addListener(CopyContentDescriptionEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        CopyContentDescriptionEvent event = (CopyContentDescriptionEvent) appEvent;
                    }
                });

        eventDispatcher.addListener(ModelChangeEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                    }
                });
        eventDispatcher.addListener(GetScreenShootEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        GetScreenShootEvent getScreenShootEvent
                                = (GetScreenShootEvent) appEvent;
                        Long imageId = getScreenShootEvent.getImageId();
                        MiniAnthologyModel miniAnthologyModel = getScreenShootEvent.getMiniAnthologyModel();
                        try {
                            // Only a screenshot found in storage is requested; an unknown id does
                            // nothing.
                            ImageModel value = miniAnthologyModel.getScreenshots().get(imageId);
                            if (value != null) {
                                requestImages(Collections.singletonMap(value.getFileName(), value));
                            }
                        } catch (StorageException e) {
                            log.debug("Exception get screenshots", e);
                        }
                    }
                });
        eventDispatcher.addListener(GetAllThumbsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        GetAllThumbsEvent getAllThumbsEvent
                                = (GetAllThumbsEvent) appEvent;
                        MiniAnthologyModel contentDetails = getAllThumbsEvent.getContentDetails();
                        Item share = getAllThumbsEvent.getItem();
                        Long shareId = share.getId();
                        List<Long> smallImageId = contentDetails.getSmalScreenShots(shareId);
                        // Nothing is requested when the share has no small screenshots.
                        if (smallImageId != null && !smallImageId.isEmpty()) {
                            Map<String, ImageModel> req = new HashMap<String, ImageModel>();
                            for (Long long1 : smallImageId) {
                                try {
                                    // A StorageException on one id skips only that image. The map
                                    // is keyed by file name, so screenshots sharing a file name
                                    // are requested once.
                                    ImageModel imageModel = contentDetails.getScreenshots().get(long1);
                                    if (imageModel != null) {
                                        req.put(imageModel.getFileName(), imageModel);
                                    }
                                } catch (StorageException e) {
                                    log.debug("Exception get screenshots", e);
                                }
                            }
                            requestImages(req);
                        }
                    }
                });
        eventDispatcher.addListener(GetContentExternalDataEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        GetContentExternalDataEvent contentRatingEvent
                                = (GetContentExternalDataEvent) appEvent;
                        Long contentId = contentRatingEvent.getContentId();
                        requestContentDetails(contentId);
                    }
                });
        eventDispatcher.addListener(SendUserStatisticsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        requestUserStatistics();
                    }
                });
        eventDispatcher.addListener(OpenPartnerStatisticsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        openPartnerStatistics();
                    }
                });
        eventDispatcher.addListener(SendTestSpeedEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        makeTestSpeed();
                    }
                });
        eventDispatcher.addListener(CloseToTrayEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // The tray hint is shown only while CLOSE_TO_TRAY is stored. The property
                        // is deleted right after, so the message appears once per time the
                        // property is set.
                        if (propertiesStorage.getProperty(ClientPropertyEnum.CLOSE_TO_TRAY) != null) {
                            MessageModel trayMessage = MessageModel.info(
                                    "Приложение Futuron было свернуто в трей",
                                    "Приложение Futuron было свернуто в трей. Чтобы развернуть из трея дважды кликните на иконку в трее. Чтобы выйти из приложения полностью нажмите правой кнопкой мыши на иконку в трее и выберите пункт Выход."
                            );
                            messageController.addMessage(trayMessage);
                            propertiesStorage.delProperty(ClientPropertyEnum.CLOSE_TO_TRAY);
                        }
                    }
                });
        eventDispatcher.addListener(ClickedDownloadButtonEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ClickedDownloadButtonEvent event = (ClickedDownloadButtonEvent) appEvent;
                        // The ids are copied into a list that the download handler owns.
                        List<Long> catalogId = new ArrayList<Long>(event.getContentIds());
                        boolean saveAs = event.isSaveAs();
                        boolean resume = event.isResumeDownloading();
                        onClickedDownloadButton(catalogId, saveAs, resume);
                    }
                });
        eventDispatcher.addListener(ParentControlUpdateEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // The settings saved are those currently held in the model, not values
                        // carried by the event.
                        parentControlManager.saveSettings(model.getParentalControlModel());
                    }
                });
        eventDispatcher.addListener(ParentControlRestorePincodeEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ParentControlRestorePincodeEvent event = (ParentControlRestorePincodeEvent) appEvent;
                        String eventPinCode = event.getNewPinCode();
                        ParentalControlModel controlModel = model.getParentalControlModel();
                        // A new pin code from the event wins. Without one, the current pin is sent
                        // again, together with the e-mail kept in the parental control model.
                        String pinCode = eventPinCode == null ? controlModel.getPinCode() : eventPinCode;
                        DtoRestoreParentPincode dto = new DtoRestoreParentPincode(controlModel.getEmail(), pinCode, event.isChange());
                        Message message = clientMessageFactory.getSystemCommandFactory().createRestoreParentControlPincode(dto);
                        model.getCatalogSession().writeMessage(message);
                    }
                });
        eventDispatcher.addListener(OpenURLVideoEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        OpenURLVideoEvent event = (OpenURLVideoEvent) appEvent;
                        String webStreamUrl = event.getUrl();
                        MiniAnthologyModel contentInfo = event.getContentInfo();
                        String tagTitle = AnthologyTools.getProperty(contentInfo.getAnthology(), ItemPropertyTypeEnum.NAME);
                        // A missing URL is ignored. An IOException from starting the player is
                        // only logged.
                        if (webStreamUrl != null) {
                            try {
                                startIptvPlayer(webStreamUrl, tagTitle.trim());
                            } catch (IOException e) {
                                log.warn("Exception openning web stream url", e);
                            }
                        }
                    }
                });
        eventDispatcher.addListener(ChangeUpnpParameters.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeUpnpParameters event = (ChangeUpnpParameters) appEvent;
                        boolean serviceWorks = event.isServiceWorks();
                        // The new setting is applied before the media server state is updated, so
                        // the update sees it.
                        changeUpnpParameters(serviceWorks);
                        upnpMediaService.updateMediaServerState();
                    }
                });
        eventDispatcher.addListener(CancelUpdateAppEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // Clearing the update file name is how a pending application update is
                        // dropped.
                        model.setUpdateFileName(null);
                    }
                });
        eventDispatcher.addListener(ChangeDownloadsParameters.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeDownloadsParameters event = (ChangeDownloadsParameters) appEvent;
                        // All four settings are stored before downloadsModelChanged runs, so the
                        // downloads controller works from the new values.
                        propertiesStorage.setProperty(ClientPropertyEnum.IS_DOWNLOADS_LIMITED, event.isSimultaneous());
                        propertiesStorage.setProperty(ClientPropertyEnum.MAX_DOWNLOADS, event.getMaxSimultaneous());
                        propertiesStorage.setProperty(ClientPropertyEnum.MIN_SPEED_FOR_END_QUEUE, event.getMinSpeed());
                        propertiesStorage.setProperty(ClientPropertyEnum.ENABLE_IPV6, event.isEnableIpv6());
                        downloadsController.downloadsModelChanged();
                    }
                });
        eventDispatcher.addListener(DownloadingCompleatEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        DownloadInfo downloadInfo = ((DownloadingCompleatEvent) appEvent).getDownloadInfo();
                        // The offline catalog controller is told about the finished download
                        // before the online one.
                        offlineCatalogController.onDownloadingComplete(downloadInfo);
                        onlineCatalogController.onDownloadingComplete(downloadInfo);
                    }
                });
        eventDispatcher.addListener(VoteAnswersEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        VoteAnswersEvent event = (VoteAnswersEvent) appEvent;
                        DtoVotes dtoVotes=new DtoVotes();
                        dtoVotes.setVotingId(event.getIdVoting());
                        dtoVotes.setAnswerIndex(event.getChosenAnswers());
                        onAddClientVotes(dtoVotes);
                    }
                });

        eventDispatcher.addListener(ClickMainPageItem.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ClickMainPageItem event = (ClickMainPageItem) appEvent;
                        // Only the votings button of the main page triggers a request; other
                        // buttons are left to other listeners.
                        if (NewsButtons.VOTINGS == event.getButton()) {
                            requestGetAllVotings();
                        }
                    }
                });

        eventDispatcher.addListener(GetIptvEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                    }
                });

        eventDispatcher.addListener(IptvCategorySelectEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                    }
                });

        eventDispatcher.addListener(LettersCategorySelectEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        LettersCategorySelectEvent event = (LettersCategorySelectEvent) appEvent;
                        LetterTypeEnum lettersCategory = event.getLettersCategory();
                        // The category is set before the refresh, so updateMessages lists letters
                        // of the new category.
                        model.getLettersModel().setCurrentCategoryLetters(lettersCategory);
                        messageController.updateMessages();
                    }
                });

        eventDispatcher.addListener(LetterFiltersChanged.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        LetterFiltersChanged event = (LetterFiltersChanged) appEvent;
                        boolean chosenRead = event.isChosenRead();
                        boolean chosenNotRead = event.isChosenNotRead();

                        // The filters are applied before the refresh, so the list reflects them.
                        messageController.setFilters(chosenRead, chosenNotRead);
                        messageController.updateMessages();
                    }
                });

        eventDispatcher.addListener(ChangeLettersStatus.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeLettersStatus event = (ChangeLettersStatus) appEvent;
                        // The status is changed first, then the list and the counter are refreshed
                        // from it.
                        messageController.changeLettersStatus(event.isRead());
                        messageController.updateMessages();
                        messageController.updateCountMessages(0l);
                    }
                });

        eventDispatcher.addListener(LetterIsShownEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        LetterIsShownEvent event = (LetterIsShownEvent) appEvent;
                        Long idLetter = event.getIdLetter();
                        // A letter without an id is ignored and the counter is left as it is.
                        if (idLetter != null) {
                            messageController.changeLetterStatus(idLetter);
                            messageController.updateCountMessages(0l);
                        }
                    }
                });

        eventDispatcher.addListener(LetterIsSavedEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        MainMenuItem currentMenuItem = model.getCurrentMenuItem();
                        // The list is refreshed only while the letters page is the current menu
                        // item.
                        if (currentMenuItem != null && MainMenuItem.LETTERS == currentMenuItem) {
                            messageController.updateMessages();
                        }
                    }
                });

        eventDispatcher.addListener(MainMenuClickCurrentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // The selection event for the current item is fired again with the
                        // controller as source, so listeners redraw the page already shown.
                        eventDispatcher.fireEvent(new MainMenuSelectedEvent(Controller.this, model.getCurrentMenuItem()));
                    }
                });

        eventDispatcher.addListener(SearchListAnthologyEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        SearchListAnthologyEvent event = (SearchListAnthologyEvent) appEvent;
                        requestSearchAnthologyList(event.getRawData());
                    }
                });

        eventDispatcher.addListener(ChangeAutostartParametersEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeAutostartParametersEvent event = (ChangeAutostartParametersEvent) appEvent;
                        boolean serviceWorks = event.isServiceWorks();

                        // Autostart is stored as the string "1" or "0" before initAutostarting
                        // runs.
                        propertiesStorage.setProperty(ClientPropertyEnum.AUTOSTART, serviceWorks ? "1" : "0");
                        initAutostarting();
                    }
                });

        eventDispatcher.addListener(ChangeNotificationSettingsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeNotificationSettingsEvent event = (ChangeNotificationSettingsEvent) appEvent;
                        NotificationSettings notificationSettings = event.getAlert();
                        // All notification settings are packed into the single NOTIFICATION
                        // property.
                        String propertyValue = NotificationPropertyHelper.buildPropertyValue(notificationSettings);
                        propertiesStorage.setProperty(ClientPropertyEnum.NOTIFICATION, propertyValue);
                        updateLastTopHitId();
                    }
                });

        eventDispatcher.addListener(SelectFileToPlayEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        SelectFileToPlayEvent event = (SelectFileToPlayEvent) appEvent;
                        ChoiseFile choiseFile = event.getName();

                        selectPlayFilesLogic(choiseFile);
                    }
                });

        eventDispatcher.addListener(CancelPlayEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // Only a wait model prepared for streaming is cleared. A wait that belongs
                        // to a download is left untouched.
                        if (model.getWaitTorrentModel() != null && model.getWaitTorrentModel().isForStream()) {
                            model.getWaitTorrentModel().clear();
                        }
                    }
                });

        eventDispatcher.addListener(ShowInformationDialogEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ShowInformationDialogEvent event = (ShowInformationDialogEvent) appEvent;
                        showInformationDialog(event.getTitle(), event.getMsg());
                    }
                });

        eventDispatcher.addListener(OnLoginLogoutEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        OnLoginLogoutEvent event = (OnLoginLogoutEvent) appEvent;
                        // A login DTO means the login succeeded; a null DTO is treated as a
                        // logout.
                        if (event.getDtoLogin() != null) {
                            onLoginSuccess(event.getDtoLogin());
                        } else {
                            onLogout();
                        }
                    }
                });

        eventDispatcher.addListener(MailSubscriptionChangedEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        MailSubscriptionChangedEvent evn = (MailSubscriptionChangedEvent) appEvent;
                        boolean selected = evn.isSelected();

                        Boolean mailSubscription = model.getMailSubscription();
                        // Nothing is sent while the current subscription state is unknown (null)
                        // or already equals the choice. Null is tested first because comparing a
                        // null Boolean with a boolean unboxes it and would throw.
                        if (mailSubscription == null || mailSubscription == selected) return;
                        Message message = clientMessageFactory.getSystemCommandFactory().createMailSubscription(selected);
                        model.getCatalogSession().writeMessage(message);
                    }
                });

        eventDispatcher.addListener(ChangeUserProfileEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        // Profile changes are dropped while the catalog is offline, and also when
                        // the DTO is not a DtoUserProfile.
                        if (!model.isCatalogOnline()) return;
                        ChangeUserProfileEvent evn = (ChangeUserProfileEvent) appEvent;
                        if (evn.getDto() instanceof DtoUserProfile) {
                            Message message = clientMessageFactory.getSystemCommandFactory().createChangeUserProfileCommand((DtoUserProfile)evn.getDto());
                            model.getCatalogSession().writeMessage(message);
                        }
                    }
                });

        eventDispatcher.addListener(RepostAnthologyEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        RepostAnthologyEvent evn = (RepostAnthologyEvent) appEvent;

                        HashMap<String, String> params = new HashMap<String, String>();

                        try {
                            params.put("content_id", evn.getAnthologyId() + "");
                            params.put("app_id", model.getClientId() + "");
                            // The source is sent as the ordinal of CLIENT, not its name, so
                            // reordering the constants of AdsProviderComponentEnum changes the
                            // number the server receives.
                            params.put("src", AdsProviderComponentEnum.CLIENT.ordinal() + "");
                            params.put("snet", evn.getRepostEnum().getName());

                            // user_id is sent only when a user is logged in; anonymous reposts
                            // carry just content, app, source and network.
                            if (model.getUserId() != null) {
                                params.put("user_id", model.getUserId() + "");
                            }

                            // The whole repost address, query included, is URL-encoded as one
                            // UTF-8 value so it can ride inside the share URL of the social
                            // network. For example, the literal "?" becomes %3F, so the network
                            // sees a single parameter and not the start of its own query.
                            // Parameter order comes from a HashMap, so it may vary between runs.
                            String stringResource = URLEncoder.encode(resourceManager.getStringResource(ResourceEnum.REPOST_URL) + "?" + RepostHelper.parseQuery(params), StandardCharsets.UTF_8.toString());

                            PlatformProvider.getCurrentPlatform().openUrl(evn.getRepostEnum().getUrl() + stringResource);

                        } catch (Exception e) {
                            log.debug("Exception on repost: {}", params.toString(), e);
                        }
                    }
                });

    }


}
