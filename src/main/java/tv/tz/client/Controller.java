/*
 * Central client controller that wires startup, the catalog-server connection, server replies and
 * user actions together. run() loads the anthology cache and starts each subsystem in a fixed
 * order, then either starts the application or first asks for a downloads folder. The inner
 * CommandController classes are registered in the constructor and turn incoming server messages
 * into model updates, dialogs and events. The listeners registered on eventDispatcher turn UI
 * events into outgoing messages written to model.getCatalogSession(). Download and stream requests
 * pass through a WaitTorrentModel: torrent files are fetched one share at a time, and
 * onTorrentDownload decides what to do once the set is complete. State is shared through model,
 * downloadsModel and anthologyModel, with locks on model, subscriptionCatalogController and the
 * wait models where several threads meet.
 */
package tv.tz.client;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledFuture;
import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.springframework.transaction.annotation.Transactional;
import tv.tz.boot.BootHelper;
import tv.tz.boot.CheckForUpdateException;
import tv.tz.boot.ClientUpdater;
import tv.tz.boot.ClientUpdatingType;
import tv.tz.boot.InstanceManager;
import tv.tz.boot.ResourceReader;
import tv.tz.boot.UpdateDownloader;
import tv.tz.boot.UpdaterResponseType;
import tv.tz.boot.Version;
import tv.tz.boot.ZipUtilites;
import tv.tz.catalog.ads.AdsProviderComponentEnum;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoAnthologyDataRequest;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.dto.DtoComments;
import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoContentOwnRating;
import tv.tz.catalog.content.dto.DtoContentRequest;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoContentStreamerRequest;
import tv.tz.catalog.content.dto.DtoGetSubscriptions;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoMessageRequest;
import tv.tz.catalog.content.dto.DtoRestoreParentPincode;
import tv.tz.catalog.content.dto.DtoSubscriptionInfo;
import tv.tz.catalog.content.dto.DtoTorrentFile;
import tv.tz.catalog.content.dto.DtoTorrentStatistic;
import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.catalog.content.dto.ads.DtoAdsRequest;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.TypesEnum;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentFilterDtoFactory;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.catalog.model.Comment;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.catalog.model.registration.DtoProfile;
import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.catalog.model.stream.StreamParametrsEnum;
import tv.tz.catalog.model.user.messages.DtoMessageModel;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.catalog.model.voting.AnswerOption;
import tv.tz.catalog.model.voting.DtoAnswer;
import tv.tz.catalog.model.voting.DtoVotes;
import tv.tz.catalog.model.voting.DtoVoting;
import tv.tz.catalog.persistent.anthology.DBAnthologyModelManager;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.catalog.server.storage.StorageException;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.anthology.ClientAnthologyFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.anthology.data.ItemEntity;
import tv.tz.client.anthology.data.ItemPropertyEntity;
import tv.tz.client.anthology.data.ItemPropertyLocaleEntity;
import tv.tz.client.anthology.data.RelationshipEntity;
import tv.tz.client.anthology.data.RelationshipPropertyEntity;
import tv.tz.client.anthology.data.RelationshipPropertyLocaleEntity;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AddCommentEvent;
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
import tv.tz.client.event.CommentsModelChangedEvent;
import tv.tz.client.event.ConnectedEvent;
import tv.tz.client.event.CopyContentDescriptionEvent;
import tv.tz.client.event.DeleteAllDownloadedContentEvent;
import tv.tz.client.event.DeleteDownloadedContentEvent;
import tv.tz.client.event.DisconnectedEvent;
import tv.tz.client.event.DownloadingCompleatEvent;
import tv.tz.client.event.FilterPanelUpate;
import tv.tz.client.event.FindListAnthologyEvent;
import tv.tz.client.event.GetAllThumbsEvent;
import tv.tz.client.event.GetContentExternalDataEvent;
import tv.tz.client.event.GetIptvEvent;
import tv.tz.client.event.GetScreenShootEvent;
import tv.tz.client.event.GetUserStatisticsEvent;
import tv.tz.client.event.IptvCategorySelectEvent;
import tv.tz.client.event.LoginEvent;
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
import tv.tz.client.event.StartDownloadCompleatEvent;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.client.event.StartTorrentClientEvent;
import tv.tz.client.event.TestSpeedStateEvent;
import tv.tz.client.event.TorrentInitializationCompletedEvent;
import tv.tz.client.event.VoteEvent;
import tv.tz.client.event.VotingsListChangedEvent;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.chat.ChatModelChangedEvent;
import tv.tz.client.event.letters.ChangeLettersStatus;
import tv.tz.client.event.letters.LetterFiltersChanged;
import tv.tz.client.event.letters.LetterIsSavedEvent;
import tv.tz.client.event.letters.LetterIsShownEvent;
import tv.tz.client.event.letters.LettersCategorySelectEvent;
import tv.tz.client.event.news.ClickMainPageItem;
import tv.tz.client.event.news.VoteAnswersEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.images.DownloadCompleatLitener;
import tv.tz.client.infotest.AbstarctInfoTest;
import tv.tz.client.jdbc.transaction.LogTest;
import tv.tz.client.model.AppModel;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.model.TorrentState;
import tv.tz.client.model.UploadsInfo;
import tv.tz.client.model.UploadsModel;
import tv.tz.client.model.VotingModel;
import tv.tz.client.model.WaitTorrentModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.ClientImageStorage;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.modelstorage.helper.NotificationPropertyHelper;
import tv.tz.client.news.INewsProvider;
import tv.tz.client.persistance.messages.LetterTypeEnum;
import tv.tz.client.persistance.parentalcontrol.ParentControlManager;
import tv.tz.client.player.PlayerController;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.statistic.ParentControlEnabledAgregator;
import tv.tz.client.statistic.StartupTimeAggrigator;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.stream.ClientHttpStreamer;
import tv.tz.client.torrent.ServerSocketProvider;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.upnp.UpnpMediaService;
import tv.tz.client.urlschema.URLSchemaHandler;
import tv.tz.client.view.AddNewContentDialog;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.IAdsContainer;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.catalog.AbstractItemGrouper;
import tv.tz.client.view.catalog.ItemGrouper;
import tv.tz.client.view.newspage.NewsButtons;
import tv.tz.tools.AnthologyTools;
import tv.tz.tools.PasswordTools;
import tv.tz.tools.ZipFactory;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.LogTime;
import tv.tz.util.Utils;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.TorrentFileRenamer;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoExternalData;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.repost.RepostHelper;
import tv.tzf.anthology.type.RelationshipType;

@Named
@Singleton
public class Controller extends AbstractController implements Runnable, InstanceManager.InstanceListener {

    /**
     * One minute in milliseconds: 1000 * 60 = 60000.
     */
    private static final long RESUME_UPLOADING_DELAY = 1000 * 60;
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long NOTICE_CLEANER_DELAY = 1000 * 60 * 60 * 24;
    /**
     * One week in milliseconds: 86,400,000 * 7 = 604,800,000. This still fits in int arithmetic,
     * whose maximum is 2,147,483,647, so the product does not overflow before being widened to
     * long.
     */
    private static final long WEEK = 1000 * 60 * 60 * 24 * 7;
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
    private OnlineCatalogController onlineCatalogController;
    @Inject
    private SubscriptionCatalogController subscriptionCatalogController;
    @Inject
    private IptvController iptvController;
    @Inject
    private OfflineCatalogController offlineCatalogController;
    @Inject
    private ServerSocketProvider serverSocketProvider;
    @Inject
    private ClientHttpStreamer httpStreamer;
    /**
     * A second injected MainView. It serves as the parent window for the
     * FirstView.createMessageDialog calls, while mainView is used for the other dialogs and for
     * window control.
     */
    @Inject
    private MainView frameView;
    /**
     * Path handed to the client from outside, for example at launch. When startApplication runs
     * and this is non-empty, the add-content dialog opens for it.
     */
    private String fileToOpen;
    @Inject
    private MessageController messageController;
    /**
     * Pending one-shot timer for resumeUploading. It is non-null while a run is scheduled, which
     * keeps resumeUploading from starting a second chain; the task sets it back to null before
     * scheduling the next run.
     */
    private ScheduledFuture<?> completeUploadingTask;
    @Inject
    private ParentControlManager parentControlManager;
    @Inject
    private UpnpMediaService upnpMediaService;
    @Inject
    private StartupTimeAggrigator startupTimeAggrigator;
    @Inject
    private AbstarctInfoTest infoTest;
    @Inject
    private ClientAnthologyFactory anthologyFactory;
    
    @Inject
    private TypeModel antologyTypeModel;

    @Inject
    private ClientAnthologyModel anthologyModel;

    @Inject
    private AnthologyTypeModelLoader dBTypeModelLoader;
    @Inject
	protected DBAnthologyModelManager<ItemEntity, ItemPropertyEntity, ItemPropertyLocaleEntity, RelationshipEntity, RelationshipPropertyEntity, RelationshipPropertyLocaleEntity> dbAnthologyModelManager;
    
    @Inject
	protected AnthologySyncManager anthologySyncManager;
    
    @Inject
	private AnthologyQualityService anthologyQualityService;
    
    @Inject
    private DownloadsController downloadsController;

    @Inject
    private DownloadsModel downloadsModel;
    
    @Inject
    private TorrentDataStorage torrentStorage;
    
    @Inject
    private ClientImageStorage imageStorage;
    
    @Inject
    private SubscriptionBuilder subscriptionBuilder;
    
    @Inject
    private NewsController newsController;
    
    @Inject
    private ClientSpeedAgregator clientSpeedAgregator;
    
    @Inject
    private ClientTorrentFactoryWrapper torrentFactoryWrapper;
    
    @Inject
    private PlayerController playerController;
    
    /**
     * Download record of the file last chosen in selectPlayFilesLogic. It is a field rather than a
     * local, so it stays set between calls.
     */
    private DownloadInfo downloadInfo;
    
    @Inject
    private ParentControlEnabledAgregator parentControlEnabledAgregator;
    
    @Inject
    private FirstView firstView;
    
    @Inject
    private UserProfileController userProfileController;
    
    @Inject
    private ClientDataDownloadWorker dataDownloadWorker;
    
    @Inject
    private List<INewsProvider> newsProviders;
    
    @Inject
    private URLSchemaHandler urlSchemaHandler;
    
    /**
     * Passes "system" to the base controller, then registers one handler per server command. Each
     * handler reports through getName the command string it answers, so a new reply type needs
     * both an inner class and an addCommand call here.
     */
    public Controller() {
        super("system");                
        addCommand(new GetContentDetailsCommand());
        addCommand(new AddOwnRatingCommand());
        addCommand(new GetCommentsCommand());
        addCommand(new AddCommentCommand());
        addCommand(new CreateClientSession());
        addCommand(new RegisterClient());
        addCommand(new SendTorrentStatistic());
        addCommand(new AddScreenShootCommand());
        addCommand(new GetContentExternalDataCommand());
        addCommand(new GetUserMessagesCommand());
        addCommand(new GetUserStatistics());
        addCommand(new RestoreParentControlPincodeCommand());
        addCommand(new GetVotingsCommand());
        addCommand(new AddClientVotesCommand());
        addCommand(new GetServerMessageCommand());
        addCommand(new GetContentStreamer());
        addCommand(new SearchAnthologyCommand());
        addCommand(new GetIptvContentInfoListCommand());
        addCommand(new GetAnthologyDataCommand());
        addCommand(new GetListAnthologiesWithSearchCommand());
        addCommand(new AddNewShareCommand());
        addCommand(new AddNewShareBasedByAnthologyCommand());
        addCommand(new SendNewAnthologyNotificationCommand());
        addCommand(new AddOrUpdateSubscriptionCommand());
        addCommand(new DeleteSubscriptionCommand());
        addCommand(new GetSubscriptionCommand());
        addCommand(new UpdateHitSubscriptionIdCommand());
        addCommand(new RequestLogsCommand());
        addCommand(new SilentRequestLogsCommand());
        addCommand(new ChangeUserProfileCommand());
    }
    
    @LogTest
    @Transactional
	@Override
    public void run() {
		try {
			// Times the startup steps below. Each log.warn marks one completed step, so the last
			// logged step shows where a failed start stopped.
			LogTime log = new LogTime(Controller.class);
			// init server properties
			if (!PlatformProvider.getCurrentPlatform().isDebug()) {
				List<INewsProvider> clientNewsProviders = new ArrayList<INewsProvider>(
						ClientUpdater.getInstance().getNewsProviders());
				clientNewsProviders.addAll(newsProviders);
				ClientUpdater.getInstance().setNewsProviders(
						clientNewsProviders);

				Properties newsProperties = ClientUpdater.getInstance()
						.getNewsProperties();
				resourceManager.update(newsProperties);
				log.warn("first init server.properties");
			}
			// Load Anthology cache
			dBTypeModelLoader.load(antologyTypeModel);
			log.warn("dBTypeModelLoader loaded");
			dbAnthologyModelManager.load();
			log.warn("dbAnthologyModelManager loaded");
			
			// Removes old notices now and, through registrNoticeCleaner, schedules the same
			// cleanup to run again one day later, which starts a daily loop.
			deleteOldNotices();
			log.warn("deleteOldNotices deleted");
			
			torrentClient.init();
			log.warn("torrentClient inited");
			downloadsController.init();
			log.warn("downloadsController inited");
			clientMemoryStorage.init();
			log.warn("clientMemoryStorage inited");
			// init last version
			String textVer = resourceManager
					.getStringResource(ResourceEnum.VERSION_TEXT);
			initClientDBTextVersion(textVer);
			log.warn("initClientDBTextVersion inited");
			sourceClientInstallInit();
			log.warn("sourceClientInstallInit inited");
			initClientInfo();
			log.warn("initClientInfo inited");
			initFirstTestSpeedTime();
			log.warn("initFirstTestSpeedTime inited");
			
			// Binds each catalog controller to its own catalog in the shared model before the main
			// view is initialised.
			onlineCatalogController.init(model.getOnlineCatalog());
			log.warn("onlineCatalogController inited");
			offlineCatalogController.init(model.getOfflineCatalog());
			log.warn("offlineCatalogController inited");
			subscriptionCatalogController.init(model.getSubscriptionCatalog());
			log.warn("subscriptionCatalogController inited");
			iptvController.init(model.getIptvModel());
			log.warn("iptvController inited");
			messageController.init();
			log.warn("messageController inited");
			httpStreamer.init();
			log.warn("httpStreamer inited");
			playerController.init();
			log.warn("playerController inited");
			mainView.init();
			log.warn("mainView inited");
			urlSchemaHandler.init();
			log.warn("urlSchemaHandler inited");
			
			// Parental control settings are loaded from storage into the model before the
			// application starts, so the first screens already see them.
			ParentalControlModel parentalControlModel = parentControlManager
					.loadSettings();
			log.warn("parentControlManager loaded");
			model.setParentalControlModel(parentalControlModel);
			// Short-circuit order matters: choosingFolder() is asked only when no downloads folder
			// is stored. If it returns false, downloadFolderInit prompts on the event thread and
			// later fires StartApplicationEvent, whose listener calls startApplication.
			if (propertiesStorage.getProperty(ClientPropertyEnum.DOWNLOADS_FOLDER) != null
					|| mainView.choosingFolder()) {
				startApplication();
				log.warn("startApplication started");
			} else {
				downloadFolderInit();	
				log.warn("downloadFolderInit inited");
			}
			
			// Deletes library folders of other major versions. This runs last, after start-up or
			// the folder prompt has been triggered.
			removeOldLib();
			log.warn("removeOldLib removed");
			
		} catch (Exception ex) {
			// Any exception ends the remaining steps and is only logged. The LogTime local is out
			// of scope here, so this is the controller's own log.
			log.error("Unable to initialize client", ex);
		}
    }

	/**
	 * Handles the server reply to adding a share. createNewShare reads the reply and either
	 * registers the new share or shows why it failed.
	 */
	public class AddNewShareCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
        	createNewShare(userSessionContext);
            return null;
        }

        @Override
        public String getName() {
            return "ADD_NEW_SHARE";
        }
        
    }
    
    /**
     * Reply to a share created on top of an existing anthology. It is processed exactly like a
     * plain new share by createNewShare.
     */
    public class AddNewShareBasedByAnthologyCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            createNewShare(userSessionContext);
            return null;
        }
        
        @Override
        public String getName() {
            return "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY";
        }
        
    }

    /**
     * Only a "denied" response status shows a dialog; any other status returns without further
     * action.
     */
    public class AddOrUpdateSubscriptionCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            if ("denied".equals(message.getResponseStatus())) {
                FirstView.createMessageDialog(frameView, "Не удалось создать подписку", "Попробуйте через 5-10 минут");
            } 
            return null;
        }

        @Override
        public String getName() {
            return "SUBSCRIPTION";
        }
    
    }

    /**
     * Server-triggered log upload with no dialog; the work is done by sendSilentLogs in the base
     * controller.
     */
    public class SilentRequestLogsCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
        	sendSilentLogs();
            return null;
        }

        @Override
        public String getName() {
            return "SILENT_REQUEST_LOGS";
        }
    }

    /**
     * Stores a screenshot pair sent by the server: the DTO is turned into a bean, kept in memory
     * for its item, and written into the item's SCREENSHOTS property by saveScreenshots. Any other
     * value is logged as a warning.
     */
    public class AddScreenShootCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            if (message.getCommandValue() instanceof DtoContentScreenshots) {
                DtoContentScreenshots dto = (DtoContentScreenshots) message.getCommandValue();
                ContentScreenshots bean = dtoObjectFactory.createBean(dto);
                long itemId = bean.getItemId();
                clientMemoryStorage.addNewScreenshoots(itemId, bean);
                saveScreenshots(bean,itemId);
                log.info("ScreenShoot loading complite");
            } else {
                log.warn(message.getCommandValue().toString());
            }
            return null;
        }

        @Override
        public String getName() {
            return "ADD_CONTENT_SCREENSHOOT";
        }

    }

    /**
     * Treats the reply value as a DtoProfile and passes it to userProfileController.saveParams to
     * store the profile fields.
     */
    public class ChangeUserProfileCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            Object commandValue = message.getCommandValue();
            log.debug("RESPONSED CHANGE_USER_PROFILE {}", commandValue);
            DtoProfile dto = (DtoProfile) commandValue;
            userProfileController.saveParams(dto);
            return null;
        }

        @Override
        public String getName() {
            return "CHANGE_USER_PROFILE";
        }
    }

    /**
     * Comment list reply. Existing comments of that content are cleared first, so the reply
     * replaces the list instead of appending to it, and listeners are then told the storage
     * changed.
     */
    public class GetCommentsCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            if (message.getCommandValue() instanceof DtoComments) {
                DtoComments dtoComments = (DtoComments) message.getCommandValue();
                model.getCommentsStorage().clean(dtoComments.getContentId());
                model.getCommentsStorage().addComments(dtoObjectFactory.createBeanCommentsList(dtoComments.getCommentList()));
                eventDispatcher.fireEvent(new CommentsModelChangedEvent(model.getCommentsStorage()));
            }
            return CommandController.RESPONSE_WONT_SEND;
        }

        @Override
        public String getName() {
            return "GET_CONTENT_COMMENTS";
        }

    }
    
    public class GetContentExternalDataCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            userSessionContext.getIncomingMessage();
            return null;
        }

        @Override
        public String getName() {
            return "GET_CONTENT_EXTERNAL_DATA";
        }

    }

    public class GetContentDetailsCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            return CommandController.RESPONSE_WONT_SEND;
        }

        @Override
        public String getName() {
            return "GET_CONTENT_DETAILS";
        }
    }
    
    /**
     * Second stage of startup, called once a downloads folder is known. The quality filters are
     * restored first, and the main page is selected only after UPnP, autostart and the user
     * profile are set up.
     */
    @Override
    protected void startApplication() {
        initPreferredQuality();
        log.debug("Start application: initPreferredQuality");
        // Resets the unread-message counter display; an argument of 0 adds nothing to it.
        messageController.updateCountMessages(0L);
        log.debug("Start application: messageController updateCountMessages");
        // Schedules the periodic updater task, which calls updaterTaskMethod to check for updates
        // and start or stop the connection handler.
        registrUpdaterTask();
        log.debug("Start application: registrUpdaterTask()");
        // Opens the add-content dialog for a file handed over before startup, if any; null and
        // empty paths are both skipped.
        if (fileToOpen != null && !fileToOpen.isEmpty()) {
            showAddContentDialog(fileToOpen);
            log.debug("Start application: showAddContentDialog: {}", fileToOpen);
        }
        // The media server is started first and then brought in line with the stored UPnP setting.
        upnpMediaService.start();
        log.debug("Start application: upnpMediaService.start()");
        upnpMediaService.updateMediaServerState();
        log.debug("Start application: upnpMediaService.updateMediaServerState()");
        initAutostarting();
        log.debug("Start application: initAutostarting()");
        userProfileController.init();
        log.debug("Start application: userProfileController.init()");
        startupTimeAggrigator.started();
        log.debug("Start application: startupTimeAggrigator.started()");
        onMainMenuSelect(MainMenuItem.MAIN_PAGE);
        log.debug("Start application: onMainMenuSelect(MainMenuItem.MAIN_PAGE)");
        log.info("Application started. v" + resourceManager.getStringResource(ResourceEnum.VERSION_TEXT));
    }
     
    /**
     * The quality service is initialised before both catalogs restore their quality filters, since
     * those filters draw on the service's data.
     */
    private void initPreferredQuality() {
		anthologyQualityService.init();
		onlineCatalogController.restoreQualityFilter(false);
		offlineCatalogController.restoreQualityFilter(false);
	}

	/**
	 * Called when a catalog connection opens. The session is stored first because every later
	 * request writes through it; the socket provider receives the connection's local address, and
	 * the torrent client is started by event.
	 */
	@Override
    protected void onCatalogConnect(CatalogSession catalogSession) {
        model.setCatalogSession(catalogSession);
        serverSocketProvider.setLocalAddress((InetSocketAddress) model.getCatalogSession().getConnection().localAddress());
        eventDispatcher.fireEvent(new StartTorrentClientEvent(this));
        versionClientInit();
		offlineCatalogController.catalogModel.fireChanged();
        model.fireChanged();
    }

    /**
     * Runs once the server has accepted this client, either through REGISTR_CLIENT or a
     * CREATE_CLIENT_SESSION reply. The client id is read back from properties, where
     * RegisterClient stores it.
     */
    @Override
    protected void onSessionRegister() {
        Long clientId = Long.valueOf(propertiesStorage.getProperty(ClientPropertyEnum.CLIENT_ID));
        // Held on model so these flags change together against onCatalogDisconnect, which takes
        // the same lock.
        synchronized(model) {
            model.setClientId(clientId);
            model.setCatalogOnline(true);
            keepAliveController.setClientId(clientId);
            // If no screen has been chosen yet, the first MainMenuItem constant is selected.
            if (model.getCurrentMenuItem() == null) {
                onMainMenuSelect(MainMenuItem.values()[0]);
            }
            messageController.addMessage(MessageModel.catalogConnected("Соединение с сервером установлено", "Соединение с сервером установлено"));
            // Saved credentials, if both login and password are stored, trigger an automatic login
            // through LoginEvent.
            DtoLogin dtoLogin = getAuthDate();
            if (dtoLogin != null) {
                eventDispatcher.fireEvent(new LoginEvent(this, dtoLogin));
            };
            // This call resumes uploading at once; the resumeUploading call below starts the
            // repeating one-minute chain.
            torrentClient.resumeUploading();
            model.getOnlineCatalog().setShowedConnectedProblem(false);
        }   
        // Listeners are notified after the lock is released; the network requests follow: votings,
        // broadcast messages for all clients, and an ads request.
        model.fireChanged();
        resumeUploading();
        requestGetAllVotings();
        requestServerMessages(MessageTypeEnum.FOR_ALL_CLIENTS);
        parentControlEnabledAgregator.init();
        eventDispatcher.fireEvent(new AdsRequestEvent(this, true));
    }

    /**
     * Clears the session on every disconnect, but the online flags, login and the "no connection"
     * message are changed only if the client was online. Repeated disconnect events therefore post
     * one message.
     */
    @Override
    protected void onCatalogDisconnect() {
        synchronized(model) {
            model.setCatalogSession(null);
            model.setWaitingLogin(false);
            if (model.isCatalogOnline()) {
                model.setCatalogOnline(false);
                model.setLogin(null);
                model.getOnlineCatalog().setWaitForContentList(false);
                model.getOnlineCatalog().setWaitForContentDetails(null);
                messageController.addMessage(MessageModel.catalogDisconected("Отсутствует соединение с сервером", "Проверьте подключение к Интернету"));
                offlineCatalogController.catalogModel.fireChanged();
            }
            MainMenuItem currentMenuItem = model.getCurrentMenuItem();
            // With no screen selected yet, the offline catalog is opened, since the online one
            // cannot load.
            if (currentMenuItem == null) {
                eventDispatcher.fireEvent(new MainMenuClickEvent(this, MainMenuItem.OFFLINE_CATALOG));
            }
        }
        model.fireChanged(); 
    }
    
    @Override
    protected void showInformationDialog(String title, String msg) {
        mainView.showInformationDialog(title, msg);
    }

    @Override
    public Window getMainView() {
       return mainView;
    }

	@Override
	protected void showRestartDialog() {
		mainView.showRestartDialog();
	}

    /**
     * Runs after injection. Each listener maps one UI event type to a controller action; the base
     * class registers its own listeners first.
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
        // A new-content event from an AddNewContentDialog that already holds an UploadsInfo means
        // the torrent was built earlier. Its torrent bytes and infohash are copied onto the edited
        // raw data, which is sent straight to the server. Every other case goes through
        // onAddNewShare, which builds the torrent first.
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
                                            byte[] torrent = uploadsInfo.getRawData().getTorrent();
                                            String torrentInfohash = uploadsInfo.getRawData().getTorrentInfohash();
                                            RawData newRawData = newContentEvent.getContentDetails();
                                            newRawData.setTorrent(torrent);
                                            newRawData.setTorrentInfohash(torrentInfohash);
                                            uploadsInfo.setRawData(newRawData);
                                            onContentInitializationCompleted(uploadsInfo.getDownloadInfo(), uploadsInfo.getRawData());
                                            return;
                                        }
                                    }
                                    onAddNewShare(newContentEvent.getContentDetails(), addNewContentDialog, true);
                                } catch (Exception e) {
                                    log.error("Error: ", e);
                                }
                            }
                        });
        // Starts a download for the chosen files. The last two arguments are the chosen file list
        // and its total size, used for the free-space check.
        eventDispatcher.addListener(StartDownloadEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        StartDownloadEvent startDownloadEvent = (StartDownloadEvent) appEvent;
                        List<File> files = startDownloadEvent.getFiles();
                        long sizeSelectedFiles = startDownloadEvent.getSelectedSize();
                        onStartDownload(startDownloadEvent.getContentDetails(), startDownloadEvent.getSelectedDirectory(), false, files, sizeSelectedFiles);
                    }
                });
        // A wait dialog covers the deletion; the finally block always hides it by firing the same
        // event with null. Each share is deleted in turn, and an exception stops the rest and is
        // logged at debug level.
        eventDispatcher.addListener(DeleteDownloadedContentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, "Пожалуйста подождите", "Идет удаление..."));
                        try {
                            DeleteDownloadedContentEvent deleteDownloadedContent = (DeleteDownloadedContentEvent) appEvent;
                            MiniAnthologyModel contentInfo = deleteDownloadedContent.getContentInfo();
                            Collection<Long> shares = deleteDownloadedContent.getShares();
                            for (Long shareId : shares) {
                                onDeleteContentInfo(shareId, contentInfo, deleteDownloadedContent.isRemoveFromComputer());
                            }
                        } catch (Exception e) {
                            log.debug("Exception deleting content{}", e);
                        } finally {
                            eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, null));
                        }
                    }
                });
        // Deletes every share of the anthology at once; the wait dialog is handled the same way as
        // for single-share deletion.
        eventDispatcher.addListener(DeleteAllDownloadedContentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, "Пожалуйста подождите", "Идет удаление..."));
                        try {
                            DeleteAllDownloadedContentEvent event = (DeleteAllDownloadedContentEvent) appEvent;
                            MiniAnthologyModel contentInfo = event.getContentInfo();
                            Long anthologyId = contentInfo.getAnthologyId();
                            onDeleteAllContentInfo(anthologyId, contentInfo, event.isRemoveFromComputer());
                        } catch (Exception e) {
                            log.debug("Exception deleting content{}", e);
                        } finally {
                            eventDispatcher.fireEvent(new ShowWaitDialogEvent(this, null));
                        }
                    }
                });

        // Switching screens also asks for new ads, so the ad container matches the page just
        // opened.
        eventDispatcher.addListener(MainMenuClickEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        MainMenuClickEvent mainMenuClickEvent = (MainMenuClickEvent) appEvent;
                        onMainMenuSelect(mainMenuClickEvent.getMainMenuItem());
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

        // Play request from a notification. Without share ids the user first picks a share from
        // the online catalog; with ids, play preparation starts at once and the event source must
        // be a JButton.
        eventDispatcher.addListener(PlayContentFromNotificationsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        PlayContentFromNotificationsEvent event = (PlayContentFromNotificationsEvent) appEvent;
                        Collection<Long> shares = event.getShareIds();
                        MiniAnthologyModel miniAnthologyModel = event.getMiniAnthologyModel();
                        if (shares == null || shares.isEmpty()) {
                            mainView.choseShareItemFromNotification(model.getOnlineCatalog(), miniAnthologyModel, "Смотреть");
                        } else {
                            preparingForPlayingContent((JButton) appEvent.getSource(), new ArrayList<Long>(shares), miniAnthologyModel);
                        }
                    }
                });

        // Records the anthology for the pre-roll ad, then either asks for a share, using the
        // offline catalog when that screen is open and the online one otherwise, or prepares
        // playback of the given shares.
        eventDispatcher.addListener(PlayContentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        PlayContentEvent event = (PlayContentEvent) appEvent;
                        JButton parent = (JButton) event.getSource();
                        Collection<Long> sharesId = event.getShareIds();
                        MiniAnthologyModel miniAnthologyModel = event.getMiniAnthologyModel();
                        adsModel.setPrerollAnthologyId(miniAnthologyModel.getAnthologyId());
                        if (sharesId == null || sharesId.isEmpty()) {
                            CatalogModel catalogModel = model.getOnlineCatalog();
                            if (MainMenuItem.OFFLINE_CATALOG == model.getCurrentMenuItem()) {
                                catalogModel = model.getOfflineCatalog();
                            }
                            mainView.choseShareItem(catalogModel, miniAnthologyModel, "Смотреть");
                        } else {
                            preparingForPlayingContent(parent, new ArrayList<Long>(sharesId), miniAnthologyModel);
                        }
                    }
                });

        // Works out the file's position in the video name list and requests a stream URL for it.
        // The reply is handled by GetContentStreamer.
        eventDispatcher.addListener(RequestStreamingUrlEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        RequestStreamingUrlEvent event = (RequestStreamingUrlEvent) appEvent;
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

        // Adding content requires a logged-in user; otherwise only an information dialog is shown.
        // The else-if condition is the negation of the if, so it acts as a plain else.
        eventDispatcher.addListener(ShowAddContentDialogEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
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
        // Fetches one screenshot by id. Missing ids are skipped, and the downloaded image is shown
        // in the screenshot browser by requestImages.
        eventDispatcher.addListener(GetScreenShootEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        GetScreenShootEvent getScreenShootEvent
                                = (GetScreenShootEvent) appEvent;
                        Long imageId = getScreenShootEvent.getImageId();
                        MiniAnthologyModel miniAnthologyModel = getScreenShootEvent.getMiniAnthologyModel();
                        try {
                            ImageModel value = miniAnthologyModel.getScreenshots().get(imageId);
                            if (value != null) {
                                requestImages(Collections.singletonMap(value.getFileName(), value));
                            }
                        } catch (StorageException e) {
                            log.debug("Exception get screenshots", e);
                        }
                    }
                });
        // Fetches the small screenshots of the share in a single request. Ids that fail to load
        // are logged and skipped, and nothing is requested when the share has no small
        // screenshots.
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
                        if (smallImageId != null && !smallImageId.isEmpty()) {
                            Map<String, ImageModel> req = new HashMap<String, ImageModel>();
                            for (Long long1 : smallImageId) {
                                try {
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
        // Asks the server for the anthology's full data; GetAnthologyDataCommand handles the
        // reply.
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
        // The tray notice is shown only while the CLOSE_TO_TRAY property exists. Deleting it
        // afterwards means later close-to-tray events add no message.
        eventDispatcher.addListener(CloseToTrayEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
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
        // Copies the ids, then starts the torrent fetch-and-download flow with the save-as and
        // resume flags from the event.
        eventDispatcher.addListener(ClickedDownloadButtonEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ClickedDownloadButtonEvent event = (ClickedDownloadButtonEvent) appEvent;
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
                        parentControlManager.saveSettings(model.getParentalControlModel());
                    }
                });
        // Sends the stored email with either the new pin code from the event or, when that is
        // null, the current one. The change flag tells the server which of the two requests this
        // is.
        eventDispatcher.addListener(ParentControlRestorePincodeEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ParentControlRestorePincodeEvent event = (ParentControlRestorePincodeEvent) appEvent;
                        String eventPinCode = event.getNewPinCode();
                        ParentalControlModel controlModel = model.getParentalControlModel();
                        String pinCode = eventPinCode == null ? controlModel.getPinCode() : eventPinCode;
                        DtoRestoreParentPincode dto = new DtoRestoreParentPincode(controlModel.getEmail(), pinCode, event.isChange());
                        Message message = clientMessageFactory.getSystemCommandFactory().createRestoreParentControlPincode(dto);
                        model.getCatalogSession().writeMessage(message);
                    }
                });
        // Opens the stream URL in the platform browser with the trimmed anthology name as title; a
        // null URL does nothing.
        eventDispatcher.addListener(OpenURLVideoEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        OpenURLVideoEvent event = (OpenURLVideoEvent) appEvent;
                        String webStreamUrl = event.getUrl();
                        MiniAnthologyModel contentInfo = event.getContentInfo();
                        String tagTitle = AnthologyTools.getProperty(contentInfo.getAnthology(), ItemPropertyTypeEnum.NAME);
                        if (webStreamUrl != null) {
                            try {
                                startIptvPlayer(webStreamUrl, tagTitle.trim());
                            } catch (IOException e) {
                                log.warn("Exception openning web stream url", e);
                            }
                        }
                    }
                });
        // Saves the setting as "1" or "0" first, then asks the media service to apply the stored
        // state.
        eventDispatcher.addListener(ChangeUpnpParameters.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeUpnpParameters event = (ChangeUpnpParameters) appEvent;
                        boolean serviceWorks = event.isServiceWorks();
                        changeUpnpParameters(serviceWorks);
                        upnpMediaService.updateMediaServerState();
                    }
                });
        // Clearing the pending update file name in the model cancels a prepared application
        // update.
        eventDispatcher.addListener(CancelUpdateAppEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        model.setUpdateFileName(null);
                    }
                });
        // All four download settings are saved before downloadsModelChanged, so the downloads
        // controller sees the new limits together.
        eventDispatcher.addListener(ChangeDownloadsParameters.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeDownloadsParameters event = (ChangeDownloadsParameters) appEvent;
                        propertiesStorage.setProperty(ClientPropertyEnum.IS_DOWNLOADS_LIMITED, event.isSimultaneous());
                        propertiesStorage.setProperty(ClientPropertyEnum.MAX_DOWNLOADS, event.getMaxSimultaneous());
                        propertiesStorage.setProperty(ClientPropertyEnum.MIN_SPEED_FOR_END_QUEUE, event.getMinSpeed());
                        propertiesStorage.setProperty(ClientPropertyEnum.ENABLE_IPV6, event.isEnableIpv6());
                        downloadsController.downloadsModelChanged();
                    }
                });
        // Both catalog controllers are told about a finished download, so each can refresh its
        // view of the item.
        eventDispatcher.addListener(DownloadingCompleatEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        DownloadInfo downloadInfo = ((DownloadingCompleatEvent) appEvent).getDownloadInfo();
                        offlineCatalogController.onDownloadingComplete(downloadInfo);
                        onlineCatalogController.onDownloadingComplete(downloadInfo);
                    }
                });
        // Packs the voting id and chosen answer indexes into DtoVotes and sends them;
        // AddClientVotesCommand handles the reply.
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

        // Opening the votings page on the main screen refreshes the votings list from the server;
        // other buttons are ignored.
        eventDispatcher.addListener(ClickMainPageItem.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ClickMainPageItem event = (ClickMainPageItem) appEvent;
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

        // Saves the chosen letters category in the model, then rebuilds the message list for it.
        eventDispatcher.addListener(LettersCategorySelectEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        LettersCategorySelectEvent event = (LettersCategorySelectEvent) appEvent;
                        LetterTypeEnum lettersCategory = event.getLettersCategory();
                        model.getLettersModel().setCurrentCategoryLetters(lettersCategory);
                        messageController.updateMessages();
                    }
                });

        // Saves the read/unread filters, then rebuilds the list so they apply at once.
        eventDispatcher.addListener(LetterFiltersChanged.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        LetterFiltersChanged event = (LetterFiltersChanged) appEvent;
                        boolean chosenRead = event.isChosenRead();
                        boolean chosenNotRead = event.isChosenNotRead();

                        messageController.setFilters(chosenRead, chosenNotRead);
                        messageController.updateMessages();
                    }
                });

        // After marking letters read or unread the list is rebuilt and the counter display
        // refreshed; an argument of 0 adds nothing to the count.
        eventDispatcher.addListener(ChangeLettersStatus.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeLettersStatus event = (ChangeLettersStatus) appEvent;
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
                        if (idLetter != null) {
                            messageController.changeLetterStatus(idLetter);
                            messageController.updateCountMessages(0l);
                        }
                    }
                });

        // A saved letter refreshes the list only while the letters screen is open.
        eventDispatcher.addListener(LetterIsSavedEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        MainMenuItem currentMenuItem = model.getCurrentMenuItem();
                        if (currentMenuItem != null && MainMenuItem.LETTERS == currentMenuItem) {
                            messageController.updateMessages();
                        }
                    }
                });

        // Re-announces the current menu item so views can redraw the screen already shown.
        eventDispatcher.addListener(MainMenuClickCurrentEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        eventDispatcher.fireEvent(new MainMenuSelectedEvent(Controller.this, model.getCurrentMenuItem()));
                    }
                });

        // Sends the raw data as a search for matching anthologies;
        // GetListAnthologiesWithSearchCommand fires FindListAnthologyEvent with the result.
        eventDispatcher.addListener(SearchListAnthologyEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        SearchListAnthologyEvent event = (SearchListAnthologyEvent) appEvent;
                        requestSearchAnthologyList(event.getRawData());
                    }
                });

        // Autostart is stored as "1" or "0", and initAutostarting applies the stored value.
        eventDispatcher.addListener(ChangeAutostartParametersEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeAutostartParametersEvent event = (ChangeAutostartParametersEvent) appEvent;
                        boolean serviceWorks = event.isServiceWorks();

                        propertiesStorage.setProperty(ClientPropertyEnum.AUTOSTART, serviceWorks ? "1" : "0");
                        initAutostarting();
                    }
                });

        // The settings are serialised into one property string, then the server is told to reset
        // its hit-subscription id by updateLastTopHitId.
        eventDispatcher.addListener(ChangeNotificationSettingsEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ChangeNotificationSettingsEvent event = (ChangeNotificationSettingsEvent) appEvent;
                        NotificationSettings notificationSettings = event.getAlert();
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

        // Only a wait model set up for streaming is cleared; a pending download wait is left
        // untouched.
        eventDispatcher.addListener(CancelPlayEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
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

        // A login DTO means login succeeded; a null DTO means logout.
        eventDispatcher.addListener(OnLoginLogoutEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        OnLoginLogoutEvent event = (OnLoginLogoutEvent) appEvent;
                        if (event.getDtoLogin() != null) {
                            onLoginSuccess(event.getDtoLogin());
                        } else {
                            onLogout();
                        }
                    }
                });

        // No message is sent while the server's subscription state is unknown (null) or already
        // equals the choice. Example: model holds true and the box is ticked, so nothing is sent.
        eventDispatcher.addListener(MailSubscriptionChangedEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        MailSubscriptionChangedEvent evn = (MailSubscriptionChangedEvent) appEvent;
                        boolean selected = evn.isSelected();

                        Boolean mailSubscription = model.getMailSubscription();
                        if (mailSubscription == null || mailSubscription == selected) return;
                        Message message = clientMessageFactory.getSystemCommandFactory().createMailSubscription(selected);
                        model.getCatalogSession().writeMessage(message);
                    }
                });

        // Profile changes are sent only while online and only for a DtoUserProfile; other DTO
        // types are ignored.
        eventDispatcher.addListener(ChangeUserProfileEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        if (!model.isCatalogOnline()) return;
                        ChangeUserProfileEvent evn = (ChangeUserProfileEvent) appEvent;
                        if (evn.getDto() instanceof DtoUserProfile) {
                            Message message = clientMessageFactory.getSystemCommandFactory().createChangeUserProfileCommand((DtoUserProfile)evn.getDto());
                            model.getCatalogSession().writeMessage(message);
                        }
                    }
                });

        // Builds the share link: the repost URL plus its query string is URL-encoded as a whole
        // and appended to the target network's own URL. The user_id parameter is added only for a
        // known user; any exception is logged with the parameters built so far.
        eventDispatcher.addListener(RepostAnthologyEvent.class,
                new AppEventListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        RepostAnthologyEvent evn = (RepostAnthologyEvent) appEvent;

                        HashMap<String, String> params = new HashMap<String, String>();

                        try {
                            params.put("content_id", evn.getAnthologyId() + "");
                            params.put("app_id", model.getClientId() + "");
                            // The source is sent as the ordinal of the CLIENT constant, so
                            // reordering that enum changes the value sent.
                            params.put("src", AdsProviderComponentEnum.CLIENT.ordinal() + "");
                            params.put("snet", evn.getRepostEnum().getName());

                            if (model.getUserId() != null) {
                                params.put("user_id", model.getUserId() + "");
                            }

                            String stringResource = URLEncoder.encode(resourceManager.getStringResource(ResourceEnum.REPOST_URL) + "?" + RepostHelper.parseQuery(params), StandardCharsets.UTF_8.toString());

                            PlatformProvider.getCurrentPlatform().openUrl(evn.getRepostEnum().getUrl() + stringResource);

                        } catch (Exception e) {
                            log.debug("Exception on repost: {}", params.toString(), e);
                        }
                    }
                });

    }

	/**
	 * Logout clears the login before views refresh, so they redraw as anonymous. The chat screen,
	 * if open, gets a full reset event, and the filter panel is redrawn.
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
	
	/**
	 * Called on successful login. The session id goes to the keep-alive controller first, so later
	 * requests carry it.
	 */
	@Transactional
	private void onLoginSuccess(DtoLogin dto) {
		keepAliveController.setSessionId(dto.getUserSessionId());
		model.setLogin(dtoObjectFactory.createBean(dto));
		model.setWaitingLogin(true);
		model.fireChanged();
		updateCurrentContentInfo();

		onAuthEventComplited();

		// Requests messages addressed to all users, which are only relevant once logged in.
		requestServerMessages(MessageTypeEnum.FOR_ALL_USERS);
		
		//Request subscriptions
		Long subscriptionId = dto.getTopSubscriptionId();
		// The server's top subscription id is saved before requesting subscriptions, because
		// requestSubscriptions reads it back from HIT_SUBSCRIPTION_ID.
		saveTopSubscriptionId(subscriptionId);
		requestSubscriptions();
	}

	/**
	 * Network listeners, registered after injection. Connect and disconnect events route to
	 * onCatalogConnect and onCatalogDisconnect.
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
	 * Opens the partner statistics page in the system browser. Nothing happens where Desktop is
	 * unsupported, and a bad URI or failed launch is logged.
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
	 * Sends the online catalog's current filter as a search request. SearchAnthologyCommand
	 * processes the SEARCH_ANTHOLOGY results into the online catalog; a failure here, for example
	 * with no session, is only logged at debug level.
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
		ClientContentFilter contentFilter = model.getIptvModel().getContentFilter();
		DtoContentFilter filterDto = contentFilterFactory.createDto(contentFilter);
		try {
			// The IPTV list is a search of the IPTV catalog under its own command name.
			Message message = clientMessageFactory.getSystemCommandFactory().createSearchAnthology(filterDto);
			message.setCommandName("GET_IPTV_CONTENT_INFO_LIST");
			model.getCatalogSession().writeMessage(message);
		} catch (Exception e) {
			log.debug("Exception requesting IPTV content");
		}
	}

	/**
	 * Sends the user's rating; AddOwnRatingCommand handles the reply.
	 */
	protected void onAddOwnRating(DtoContentOwnRating dtoContentOwnRating) {
		Message message = clientMessageFactory.getSystemCommandFactory().createAddOwnRatingCommand(dtoContentOwnRating);
		model.getCatalogSession().writeMessage(message);
	}

	/**
	 * Starts publishing local content. An upload record is registered under a new DownloadInfo for
	 * the file's parent folder, and that id is stored on the raw data; when the server answers,
	 * createNewShare finds the record again by this id. A null file is logged and ignored, and the
	 * caller must be logged in, since the login name is read directly.
	 */
	public void onAddNewShare(RawData anthologyRawData, AddNewContentDialog addNewContentDialog, boolean async) throws Exception {
		if (anthologyRawData.getFile() == null) {
			log.error("Contents file is null");
			return;
		}
		String userLogin = model.getLogin().getLogin();
		DownloadInfo downloadInfo = downloadsController.createDownloadInfo(null, anthologyRawData.getFile().getParent(), null, true);
		UploadsInfo uploadsInfo = new UploadsInfo(downloadInfo);
		// A raw data without an anthology id creates a new anthology; with an id it adds a share
		// to an existing one. This flag is later sent with each screenshot.
		uploadsInfo.setNewAnthology(anthologyRawData.getAnthologyId() == null);
		uploadsInfo.setAddNewContentDialog(addNewContentDialog);
		uploadsInfo.setRawData(anthologyRawData);
		model.getUploadsModel().addUploadsInfo(uploadsInfo);
		if (addNewContentDialog != null) {
			addNewContentDialog.setUploadsInfo(uploadsInfo);
		}
		anthologyRawData.setDownloadInfoId(downloadInfo.getId());
		torrentClient.createTorrentForAnounse(downloadInfo, anthologyRawData, anthologyRawData.getFile(), userLogin, async);
	}

	/**
	 * Collects every regular file below the folder, depth-first; directories themselves are never
	 * added.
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

	/**
	 * Sends finished content to the server. A copy-covers anthology id selects the "based by
	 * anthology" command; otherwise a plain new share is sent. Without a login only a warning
	 * message is posted, and a null raw data is ignored.
	 */
	protected void onContentInitializationCompleted(DownloadInfo downloadInfo, RawData rawData) {
		if (rawData == null) return;
		DtoAnthologyRawData dto = dtoObjectFactory.createDto(rawData);
		if (model.getLogin() != null) {
			Message message = null;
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

	/**
	 * Requests the comments of one content item; GetCommentsCommand replaces the stored list with
	 * the reply.
	 */
	protected void requestComments(long contentId) {
		Message message = clientMessageFactory.getSystemCommandFactory().createGetContentCommentsCommand(contentId);
		model.getCatalogSession().writeMessage(message);
	}

	/**
	 * Sends a new comment; AddCommentCommand adds the server's copy to the comments storage.
	 */
	protected void sendAddCommentCommand(long contentId, String textComment) {
		DtoComment dtoComment = new DtoComment();
		dtoComment.setContentId(contentId);
		dtoComment.setCommentText(textComment);
		Message message = clientMessageFactory.getSystemCommandFactory().createAddCommentCommand(dtoComment);
		model.getCatalogSession().writeMessage(message);
	}


	/**
	 * Sends the torrent traffic statistics; SendTorrentStatistic only logs the reply.
	 */
	public void onUpdateTorrentTrafficStat(Long statTime, List<DtoTorrentStatistic> dtos) {
		Message message = clientMessageFactory.getSystemCommandFactory().createUpdateTorrentTrafficStat(dtos);
		model.getCatalogSession().writeMessage(message);
	}

	/**
	 * Uploads a screenshot pair for an item; the server's answer arrives as
	 * ADD_CONTENT_SCREENSHOOT.
	 */
	public void sendScreenshoot(DtoContentScreenshots dto) {
		Message message = clientMessageFactory.getSystemCommandFactory().createAddContentScreenshoot(dto);
		model.getCatalogSession().writeMessage(message);
	}

	/**
	 * Keys of the map are file names and are passed to the worker as the request list; the
	 * listener looks each result up by the string it receives, attaches the bytes and shows the
	 * image.
	 */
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
	 * Collects all small and then all large screenshots of one item into a map keyed by file name,
	 * so a repeated name keeps only the later model. Nothing is requested when the item has no
	 * SCREENSHOTS property or no ids; the downloaded images go to imageStorage rather than to the
	 * screen.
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
			final Map<String, ImageModel> hashes = new HashMap<String, ImageModel>();
			for (Long screenId : smal) {
				ImageModel im = miniAnthologyModel.getScreenshots().get(screenId);
				hashes.put(im.getFileName(), im);
			}
			for (Long largeId : larg) {
				ImageModel im = miniAnthologyModel.getScreenshots().get(largeId);
				hashes.put(im.getFileName(), im);
			}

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
	 * A share is preferred only if, for every relationship type used for this content type where
	 * the user has a non-empty preference set, the share is linked to at least one preferred item.
	 * Types with no preferences do not restrict anything. Example: genre preferences {5, 7} and a
	 * share linked to genre 7 passes that type.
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
	 * Synchronized, so two start requests cannot both create a record for the same share. The
	 * finally block fires StartDownloadCompleatEvent on every path, including the early returns
	 * and exceptions.
	 */
	private synchronized void onStartDownload(MiniAnthologyModel miniAnthologyModel, File selectedDirectory, boolean external, List<File> selectedFiles, long sizeSelectedFiles) {
		try {
			byte[] torrentBytes = miniAnthologyModel.getTorrentBytes(miniAnthologyModel.getCurrentShareId());
			ITorrent torrent = torrentFactoryWrapper.load(torrentBytes, false, miniAnthologyModel);
			// Choosing every file of the torrent is treated the same as choosing none, so a full
			// download is recorded.
			if (selectedFiles != null && torrent.getFiles().size() == selectedFiles.size()) {
				selectedFiles =null;
			}
			DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(miniAnthologyModel.getCurrentShareId());
			// An existing record is reused only when it was removed: it becomes STOPPED, its file
			// states are reset from the choice (all files when the choice is null), and it is
			// resumed. Any other state is logged and the request ends.
			if (downloadInfo != null) {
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

			// Checks space for the selected size before any folder is created or record added; on
			// shortage only an error dialog is shown.
			if (!diskUtils.checkFreeSpace(miniAnthologyModel,selectedDirectory, sizeSelectedFiles)) {
				FirstView.createMessageDialog(frameView,"Ошибка", "Недостаточно места на жестком диске для загрузки этой раздачи.") ;
				return;
			}

			// Without a chosen folder the stored downloads folder for this content type's name is
			// used, created if missing.
			if (selectedDirectory == null) {
				selectedDirectory = propertiesStorage.getFolder(ClientPropertyEnum.DOWNLOADS_FOLDER, miniAnthologyModel.getContentType().getName());
			}
			if (!selectedDirectory.exists()) {
				selectedDirectory.mkdirs();
			}
			// Both flags are computed before addContentInfo runs, so they describe the local model
			// as it was before this download.
			boolean newAnthology = anthologyModel.getItems().getById(miniAnthologyModel.getAnthologyId()) == null;
			boolean newShare = anthologyModel.getItems().getById(miniAnthologyModel.getCurrentShareId()) == null;
			offlineCatalogController.addContentInfo(miniAnthologyModel);
			downloadInfo = downloadsController.createDownloadInfo(miniAnthologyModel.getCurrentShareId(), selectedDirectory.getAbsolutePath(), selectedFiles, false);
			downloadInfo.setExternal(external);
			List<Long> listLargeImage = miniAnthologyModel.getLargeScreenShots();
			List<Long> listSmallImage = miniAnthologyModel.getSmalScreenShots();
			// The screenshot id lists are emptied so they are rebuilt from the items below rather
			// than kept from the catalog view.
			if (listLargeImage != null && !listLargeImage.isEmpty()) {
				listLargeImage.clear();
			}
			if (listSmallImage != null && !listSmallImage.isEmpty()) {
				listSmallImage.clear();
			}
			// New anthologies and shares get their screenshots fetched; known ones are only
			// checked, and fetched again if the images are missing from storage.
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
			// The torrent bytes are dropped from the model once the download record exists.
			miniAnthologyModel.addTorrentBytes(miniAnthologyModel.getCurrentShareId(), null);
			String contentName = miniAnthologyModel.getAnthologyName();
			// Long names are shortened for the message: over 40 characters, the first 35 are kept
			// inside quotes with "..." appended. Example: a 50-character name becomes a
			// 40-character quoted string.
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
	 * Fetches the item's screenshots if any of them are missing locally. Without a SCREENSHOTS
	 * property or without small ids nothing happens; if no small image is stored, all are fetched;
	 * otherwise the large ones are checked the same way.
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


	/**
	 * With exactly one share holding exactly one file, stream file 0 at once. Otherwise video
	 * files of all shares are listed, sorted by name and shown for the user to pick.
	 */
	public void processStreaming(Map<Long, ITorrent> loadedTorrents) throws NoSuchAlgorithmException, IOException {
		Set<Long> sharesId = loadedTorrents.keySet();

		if (sharesId.size() == 1 && loadedTorrents.values().iterator().next().getFilenames().size() == 1) {
			requestStreamingUrl(sharesId.iterator().next(), 0L);
			return;
		}
		List<ChoiseFile> videoFileNames = new LinkedList<>();
		for (Long shareId : loadedTorrents.keySet()) {
			// The index counts only video files, ignored ones included, because non-video entries
			// skip the increment. Example: a.mkv, b.txt, c.avi (ignored), d.mp4 gives a.mkv index
			// 0, c.avi takes 1 but is not listed, d.mp4 index 2.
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
		Collections.sort(videoFileNames, new Comparator<ChoiseFile>() {

			@Override
			public int compare(ChoiseFile t1, ChoiseFile t2) {

				return TorrentFileRenamer.comareNames(t1.getName(), t2.getName());
			}
		});
		mainView.showChoiceFilesToPlayCheckBox(null, videoFileNames);
	}


	/**
	 * Removes all shares of an anthology. Without subscriptions the shares are removed with the
	 * last flag true and the anthology item is removed from storage; with subscriptions the flag
	 * is false and the anthology only leaves the index, so it stays available to them. All three
	 * catalogs and the downloads view are refreshed afterwards.
	 */
	private void onDeleteAllContentInfo(Long anthologyId, MiniAnthologyModel contentInfo, boolean isRemoveFromComputer) {
		Item anthology = contentInfo.getItems().getById(anthologyId);
		List<Item> subscriptions = anthologyModel.getSubscriptionsByAnthology(anthology);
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
		onlineCatalogController.setStreamButtonState();
		offlineCatalogController.removeAnthology(anthologyId);
		model.getOnlineCatalog().fireChanged();
		model.getOfflineCatalog().fireChanged();
		model.getSubscriptionCatalog().fireChanged();
		downloadsController.downloadsModelChanged();
	}

	/**
	 * A null share id means the model's current share. An unknown share is ignored. If it is the
	 * anthology's only share, the whole anthology is removed; otherwise only this share, with the
	 * last flag true only when no subscription refers to it.
	 */
	public void onDeleteContentInfo(Long shareId, MiniAnthologyModel contentInfo, boolean isRemoveFromComputer) {
		Long currentShareId = shareId;
		if (currentShareId == null) {
			currentShareId = contentInfo.getCurrentShareId();
		}
		Item share = anthologyModel.getItems().getById(currentShareId);
		if (share == null) {
			return;
		}
		Collection<Item> anthologies = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), share);
		// Uses the first anthology linked to the share through the anthology-to-share
		// relationship.
		Item anthology = anthologies.iterator().next();
		Collection<Item> shares = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), anthology);
		if (shares.size() == 1) {
			onDeleteAllContentInfo(anthology.getId(), contentInfo, isRemoveFromComputer);
		} else {
			List<Item> subscriptions = anthologyModel.getSubscriptionsByShareId(currentShareId);
			offlineCatalogController.removeContentInfo(currentShareId, isRemoveFromComputer, subscriptions.isEmpty());
			onlineCatalogController.setStreamButtonState();
		}
		model.getOnlineCatalog().fireChanged();
		model.getOfflineCatalog().fireChanged();
		model.getSubscriptionCatalog().fireChanged();
		downloadsController.downloadsModelChanged();
	}

	/**
	 * Stores the screen first, then loads its data: the offline and subscription catalogs request
	 * their content, letters are rebuilt, and catalog screens restore quality filters. The
	 * selected event is fired last.
	 */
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
	 * Same as onMainMenuSelect but only restores filters and requests no content.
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

	/**
	 * Plays a downloaded share. Without a download record nothing happens, and a torrent still in
	 * the DOWNLOADING state is only logged.
	 */
	protected void onPlayContent(Long shareId, String fileToPlay) {
		DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
		if (downloadInfo == null) {
			log.error("Content not downloaded !");
			return;
		}
		TorrentState torrentState = downloadInfo.getTorrentState();
		if (torrentState != null && torrentState == TorrentState.DOWNLOADING) {
			log.warn("Content {} not downloaded", shareId);
		} else {
			startPlayer(downloadInfo, fileToPlay);
		}

	}

	/**
	 * Builds the list of files available on disk under the download folder, then plays the first
	 * video that matches fileToPlay, or the first video at all when fileToPlay is null. If the
	 * player fails, the next match is tried.
	 */
	private void startPlayer(DownloadInfo downloadInfo, final String fileToPlay) {
		try {
			List<File> files = new ArrayList<>();
			File parentFolder = new File(downloadInfo.getParentFolder());
			List<String> allFileNames = torrentClient.getAllFileNames(downloadInfo);
			for (String fileName : allFileNames) {
				DownloadFileState fileState = downloadInfo.getFileState(new File(fileName));
				if (fileState.isFileAvialable()) {
					File newFile = new File(parentFolder, fileName);
					files.add(newFile);
				}
			}
			for (File file : files) {
				if (Utils.isVideoFile(file.getName())) {
					if (fileToPlay != null && !fileToPlay.equals(file.getName())) {
						continue;
					}
					try {
						startPlayer(file.getAbsolutePath());
					} catch (Exception e) {
						log.error("Unable to start Player:", e);
						continue;
					}
					return;
				}
			}
		} catch (Exception e1) {
			log.error("Exception on play file", e1);
		}
	}

	/**
	 * Streams the first available video file through the local HTTP streamer, optionally limited
	 * to one file name; a failed start moves on to the next match.
	 */
	private void startStreaming(DownloadInfo downloadInfo, String fileToPlay) throws Exception {
		List<String> allFiles = torrentClient.getAllFileNames(downloadInfo);
		for (String fileName : allFiles) {
			DownloadFileState fileState = downloadInfo.getFileState(fileName);
			if (Utils.isVideoFile(fileName) && fileState.isFileAvialable()) {
				if (fileToPlay != null && !new File(fileName).getName().equals(fileToPlay)) {
					continue;
				}
				try {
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

	/**
	 * IPTV streams open in the platform's browser view with a title.
	 */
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

	/**
	 * Runs on the Swing event thread. If the chooser is cancelled (null), the default catalog
	 * folder is stored instead, so the application always starts with a downloads folder.
	 */
	private void downloadFolderInit() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				File defaultFolder = resourceManager.getFileResource(ResourceEnum.DEFAULT_CATALOG_FOLDER);
				String downloadsDirectory = mainView.showFolderChooser(defaultFolder, true);
				if (downloadsDirectory == null) {
					propertiesStorage.setProperty(ClientPropertyEnum.DOWNLOADS_FOLDER, defaultFolder.getAbsolutePath());
				} else {
					propertiesStorage.setProperty(ClientPropertyEnum.DOWNLOADS_FOLDER, downloadsDirectory);
				}
				eventDispatcher.fireEvent(new StartApplicationEvent(this));
			}
		});
	}

	protected void changeUpnpParameters(boolean serviceWorks) {
		propertiesStorage.setProperty(ClientPropertyEnum.UPNP_SERVICE, serviceWorks ? "1" : "0");
	}

	/**
	 * Handles a message from another instance of the client: "*" only shows the window, a URL
	 * starting with "ftrn:" goes to the URL scheme handler and brings the window to the front, and
	 * any other value, null included, is treated as a file to add.
	 */
	@Override
	public void handleInstanceMessage(String url) {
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

	/**
	 * The archive is uploaded only if the user did not cancel while it was built; cancelling
	 * clears the send-logs flag.
	 */
	protected void onSendLogs(LogsData logsData) {
		File zipFile = makeArchive(logsData.getFile(), logsData);
		if (model.isSendLogsProcess()) {
			sendToServlet(zipFile, logsData, true);
		}
	}

	/**
	 * Builds the support archive. The send-logs flag is set first; the wait dialog's cancel action
	 * clears it and stops the info test and speed test, and the flag is rechecked between steps.
	 * Returns null when cancelled, when nothing was collected or when zipping fails.
	 */
	protected File makeArchive(final File smallZipFile, LogsData logsData) {
		File zipFile = null;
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
		// Two file groups are kept: files holds log and info-test files, files_db holds the small
		// zip and database-folder files; each is passed separately to ZipFactory.createZip.
		Set<String> files = new HashSet<>();
		if (logsData.isInfo()) {
			Set<String> logFiles = diskUtils.getLogFiles();
			files.addAll(logFiles);
		}
		List<String> files_db = new LinkedList<>();
		if (smallZipFile != null) {
			files_db.add(smallZipFile.getAbsolutePath());
		}
		if (logsData.isInfo()) {
			// Takes the database folder's parent and adds its direct files plus the direct
			// children of its subfolders, one level deep.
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
				// The info test writes into a folder under the user's home, created first if
				// absent; its files are collected after the test, stopping early if the user
				// cancels.
				File infotestDir = new File(System.getProperty("user.home") + "/Futuron/infotest");
				if (!infotestDir.exists()) {
					infotestDir.mkdir();
				}
				infoTest.processInfotest();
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
		if (model.isSendLogsProcess()) {
			if (!files.isEmpty() || !files_db.isEmpty()) {
				try {
					// Each archive gets a fresh temporary name from the current time and is
					// deleted when the JVM exits.
					zipFile = File.createTempFile("logs" + System.currentTimeMillis(), ".zip");
					zipFile.deleteOnExit();
					ZipFactory.createZip(zipFile, new ArrayList<>(files), files_db);

				} catch (IOException e) {
					log.error("error on create zip", e);
					zipFile = null;
				}
			}
			// Speed test data is appended to the logs data after zipping, then the wait dialog
			// closes.
			addTestSpeed(logsData);
			mainView.showSimpleWaitingDialog(false);
		}
		return zipFile;
	}


	/**
	 * Adds the logged-in user's name as an ITEM_CREATOR field of the content; the empty anonymous
	 * subclass is needed to create the field object.
	 */
	private void setTagTypeAuthor(RawData contentInfo) {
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

	/**
	 * Tells all three catalog controllers to refresh the shown content details, for example after
	 * login state changes.
	 */
	protected void updateCurrentContentInfo() {
		onlineCatalogController.onUpdateCurrentContentDetails();
		offlineCatalogController.onUpdateCurrentContentDetails();
		subscriptionCatalogController.onUpdateCurrentContentDetails();
	}

	/**
	 * Clears the filters of the controller that owns the given screen; other screens are left
	 * unchanged.
	 */
	protected void clearContentFilter(MainMenuItem mainMenuItem) {
		switch (mainMenuItem) {
		case DOWNLOADS:
			downloadsController.clearContentFilters();
			break;
		case OFFLINE_CATALOG:
			offlineCatalogController.clearContentFilters();
			break;
		case ONLINE_CATALOG:
			onlineCatalogController.clearContentFilters();
			break;
		case IPTV:
			iptvController.clearContentFilters();
		default:
			break;
		}
	}

	/**
	 * Runs on the event thread. An anonymous user sees the login dialog first, and login is
	 * checked again afterwards, so the add dialog opens only for a logged-in user.
	 */
	private void showAddContentDialog(final String fileToOpen) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if(model.getLogin() == null) {
					mainView.showLoginDialog(model);
				}
				if (model.getLogin() != null) {
					mainView.showAddContentDialog(fileToOpen, model);
				}
			}
		});
	}

    /**
     * Runs the speed test on a new thread. The average covers only non-null samples, using integer
     * division: 300, 500 and null give 800 / 2 = 400; with no samples it stays 0. The result is
     * shown and then sent as a logs entry without an archive.
     */
    protected void makeTestSpeed() {
        Thread t = new Thread() {
            @Override
            public void run() {
                Map<String, Long> speedData = clientSpeedAgregator.testSpeed();
                if (speedData == null) {
                    FirstView.createMessageDialog(frameView, "Сообщение", "Скорость загрузки: ошибка выполнения теста");
                    eventDispatcher.fireEvent(new TestSpeedStateEvent(this, "Тест скорости", true));
                    return;
                }
                long sum = 0;
                long count = 0;
                long averageSpeed = 0;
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

                // The fixed texts and flags fill a LogsData carrying only the speed figures; its
                // file is null and its info flag is false.
                LogsData logsData = new LogsData(null, "Другой город", "Другое", "Тест скорости", null, "email", null, false);
                clientSpeedAgregator.appendSpeedData(logsData, speedData);
                clientSpeedAgregator.appendAverageSpeedData(logsData, averageSpeed);
                sendToServlet(null, logsData, false);
            }
        };
        t.start();
    }

    /**
     * Speed data is added only to full info reports.
     */
    private void addTestSpeed(LogsData logsData) {
        if (!logsData.isInfo()) {
            return;
        }
        Map<String, Long> speedData = clientSpeedAgregator.testSpeed();
        clientSpeedAgregator.appendSpeedData(logsData, speedData);
    }

    /**
     * Rebuilds login data from stored properties; both login and password must exist, otherwise
     * null. The stored password is decoded with PasswordTools before use.
     */
    @Override
    public DtoLogin getAuthDate() {
        String login = propertiesStorage.getProperty(ClientPropertyEnum.USER_NAME);
        String password = propertiesStorage.getProperty(ClientPropertyEnum.USER_PWD);
        if (login == null || password == null) {
            return null;
        }
        DtoLogin dtoLogin = new DtoLogin();
        dtoLogin.setLogin(login);
        String p = PasswordTools.decodingPwd(password);
        dtoLogin.setPassword(p);
        return dtoLogin;
    }

    /**
     * Repeats every 60 s: the task resumes uploading, clears completeUploadingTask, then calls
     * this method again. Clearing first is what lets the new call pass the guard.
     */
    public void resumeUploading() {
        if (completeUploadingTask != null) {
            return;
        }
        completeUploadingTask = timer.schedule(new ClientTimerTask() {
            @Override
            protected void execute() {
                torrentClient.resumeUploading();
                completeUploadingTask = null;
                resumeUploading();
            }
        }, 60000);//60 sec
    }

    /**
     * A duplicate local share: its new download record is deleted and the user is told.
     */
    public void onLocalContentExist(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        downloadsController.deleteDownloadInfo(downloadInfo);
        mainView.showInformationDialog("Раздача не добавлена", "Уже имеется раздача с такими же данными");
    }

    /**
     * Starts the fetch-then-download flow. The wait model records which shares to expect, their
     * torrent files are requested one by one, and each arrival goes to onTorrentDownload, which
     * proceeds once all have arrived. With several shares the file chooser opens first with no
     * data.
     */
    public void onClickedDownloadButton(List<Long> sharesId, boolean saveAs, boolean resume) {
        model.getWaitTorrentModel().waitTorrents(sharesId, saveAs, false, resume);
        if (sharesId.size() > 1) {
            //нужно показать корневые директории всех выбраных анонсов
            mainView.showChoiceTorrentFiles(null);
        }
        // The share's model is looked up in the online, then offline, then subscription catalog;
        // the loop below reads each share's INFOHASH property from the model found.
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
            dataDownloadWorker.requestTorrents(infohash, new DownloadCompleatLitener() {
                @Override
                public void success(byte[] fileBytes, String url) {
                    dto.setTorrentFile(fileBytes);
                    onTorrentDownload(dto);
                }
            });
        }
    }

    /**
     * Returns the catalog's current content only if it holds the first share id of the list; the
     * other ids are not checked.
     */
    private MiniAnthologyModel getMiniModel(List<Long> anthologiesId, CatalogModel catalog) {
        MiniAnthologyModel mini = catalog.getCurrentContentInfo();
        if (mini != null) {
            Item share = mini.getItems().getById(anthologiesId.iterator().next());
            if (share != null) {
                return mini;
            }
        }
        return null;
    }

    /**
     * Marks the online catalog as waiting for this anthology before sending the request;
     * GetAnthologyDataCommand clears the mark when the reply arrives.
     */
    public void requestContentDetails(Long anthologyId) {
        model.getOnlineCatalog().setWaitForContentDetails(anthologyId);
        model.getOnlineCatalog().fireChanged();
        DtoContentFilter filterDto = contentFilterFactory.createDto(model.getOnlineCatalog().getContentFilter());
        DtoContentRequest dto = new DtoAnthologyDataRequest(anthologyId, filterDto);

        Message message = clientMessageFactory.getSystemCommandFactory().createGetAnthologyDataCommand(dto);
        model.getCatalogSession().writeMessage(message);
    }

    /**
     * Refreshes all three catalogs and reloads subscription content after login or logout.
     */
    private void onAuthEventComplited() {
        eventDispatcher.fireEvent(new CatalogChangedEvent(this, model.getOnlineCatalog()));
        eventDispatcher.fireEvent(new CatalogChangedEvent(this, model.getOfflineCatalog()));
        eventDispatcher.fireEvent(new CatalogChangedEvent(this, model.getSubscriptionCatalog()));
        subscriptionCatalogController.requestContent();
    }

    /**
     * Adds the content to the online catalog and marks it as the one whose details were requested.
     */
    public void setRequestedContent(MiniAnthologyModel mini) {
        model.getOnlineCatalog().addContent(mini);
        model.getOnlineCatalog().setRequestedContentDetails(mini.getAnthologyId());
    }

    public void setRequestedChannel(MiniAnthologyModel mini) {
        model.getIptvModel().addContent(mini);
        model.getIptvModel().setRequestedContentDetails(mini.getAnthologyId());
    }

    /**
     * Sends the id of the newest stored message of this type, so only newer ones are expected
     * back. A null id means none are stored yet.
     */
    public void requestServerMessages(MessageTypeEnum messageTypeEnum) {
        MessageModel last = messageController.getLastServerMessage(messageTypeEnum);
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
     * One-shot task one day later; deleteOldNotices calls this again, which forms the daily loop.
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

    /**
     * Asks the server for a stream of one torrent file; GetContentStreamer builds the URL from the
     * reply and opens the player.
     */
    private void requestStreamingUrl(Long contentId, Long torrentFileId) {
        DtoContentStreamerRequest request = new DtoContentStreamerRequest();
        request.setContentId(contentId);
        request.setFileId(torrentFileId);
        Message message = clientMessageFactory.getSystemCommandFactory().createGetContentStreamer(request);
        model.getCatalogSession().writeMessage(message);
    }

    /**
     * Same flow as the download button, but the wait model is marked for streaming, and the
     * torrents are requested through the overload with two extra false flags.
     */
    public void onClickedStreamButton(List<Long> sharesId) {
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

    /**
     * For each wanted name, counts the entries scanned before a case-insensitive match and adds
     * the count to the result. With one name this is its position: wanted "b" in [a, b, c] gives
     * 1. A name that never matches adds the whole list length.
     */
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

    /**
     * Sends anthology raw data as a new share; the reply is handled by AddNewShareCommand.
     */
    public void sendNewAnthologyData(DtoAnthologyRawData rawData) {
        Message message = clientMessageFactory.getSystemCommandFactory().createAddNewShare(rawData);
        model.getCatalogSession().writeMessage(message);
    }

    protected void requestSearchAnthologyList(RawData rawData) {
        DtoAnthologyRawData dto = dtoObjectFactory.createDto(rawData);
        Message message = clientMessageFactory.getSystemCommandFactory().createGetListAnthologyWithSearch(dto);
        model.getCatalogSession().writeMessage(message);
    }

    /**
     * Appends a small and large screenshot id pair to the share's SCREENSHOTS property, creating
     * the property when absent, and applies the change through the sync manager. Locking the share
     * keeps two additions from overwriting each other's value; unknown shares are skipped.
     */
    private void saveScreenshots(ContentScreenshots bean, long shareId) {
        //find share by id
        Item share = anthologyModel.getItems().getById(shareId);
        if (share != null) {
            synchronized (share) {
                //add screenshot to model
                AnthologyCommandPack commandPack = new AnthologyCommandPack(1l);
                commandPack.setDate(System.currentTimeMillis());
                ItemProperty property = share.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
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
     * Handles the server's answer to a new share. A DtoExternalData means success; a String or a
     * ServerException means failure, after which the last add dialog is shown again. Returns the
     * new model, or null on failure.
     */
    private MiniAnthologyModel createNewShare(MessageProcessingContext messageProcessingContext) {
        Message message = messageProcessingContext.getIncomingMessage();
        MiniAnthologyModel newModel = null;
        if (message.getCommandValue() instanceof DtoExternalData) {
            DtoExternalData data = (DtoExternalData) message.getCommandValue();
            newModel = anthologyFactory.createModel(data);
            Long downloadId = data.getDownloaInfodId();
            UploadsModel uploadsModel = model.getUploadsModel();
            // The upload record is found by the download id stored on the raw data in
            // onAddNewShare; the download is then marked as seeding, complete and running under
            // the server's share id.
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
            try {
                clientMemoryStorage.addNewContentDetails(newModel);
            } catch (IOException e) {
                log.warn("Error an Add Content:", e);
            }
            downloadsController.updateDownloadInfo(downloadInfo);
            downloadsController.downloadsModelChanged();

            //загружаем данные по анонсу в клиент
            MiniAnthologyModel mini = model.getOnlineCatalog().getCurrentContentInfo();
            // Details are requested again only if the online catalog is currently showing this
            // anthology.
            if (mini != null && mini.getAnthologyId().equals(newModel.getAnthologyId())) {
                requestContentDetails(newModel.getAnthologyId());
            }
            // Screenshots collected with the upload are sent only now, since they need the
            // server's share id.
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
            if ("Not all catalogs are online, we can't process this operation".equals(messageString)) {
                FirstView.createMessageDialog(frameView, "Уведомление", "Добавление раздач временно недоступно. Попробуйте повторить через 5-10 минут.");
            } else {
                FirstView.createMessageDialog(frameView, "Ошибка создания раздачи", messageString);
            }
        } else if (message.getCommandValue() instanceof ServerException) {
            showLastAddNewDialog();
            ServerException serverException = (ServerException) message.getCommandValue();
            String messageString = serverException.getMessage();
            // A duplicate share message carries the id after "id=", for example "... id=42" gives
            // 42, and that download record is deleted; parse errors are only logged.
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

	/**
	 * A share set counts as downloaded only if every share has a download record marked
	 * downloaded. Otherwise streaming is started through onClickedStreamButton, with the chooser
	 * opened empty first for several shares.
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
			
			// Lists video files from each share's stored torrent, found by infohash, numbered as
			// in processStreaming. One file plays its share directly, several open the chooser,
			// none does nothing.
			for (Long shareId : sharesId) {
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
			
			Collections.sort(videoFileNames, new Comparator<ChoiseFile>() {

				@Override
				public int compare(ChoiseFile t1, ChoiseFile t2) {
					return TorrentFileRenamer.comareNames(t1.getName(), t2.getName());
				}
			});
	    	if (videoFileNames.size()  == 1) {
	    		this.onPlayContent(videoFileNames.iterator().next().getShareId(), null);
	    	} else if (videoFileNames.size() > 1) {
	    		
				this.mainView.showChoiceFilesToPlayCheckBox(e, videoFileNames);
	    	}
		} catch (Exception e2) {
			AbstractController.log.warn("Can't start streaming", e2);
		}

	}
	
	/**
	 * Runs once all awaited torrents have arrived. The wait flags are read before poll() hands
	 * over the torrent bytes. Resume goes to the offline controller; streaming goes to
	 * processStreaming.
	 */
	protected void prepareDownloading(MiniAnthologyModel currentContentInfo) throws IOException, NoSuchAlgorithmException {
		WaitTorrentModel waitTorrentModel = model.getWaitTorrentModel();
		boolean saveAs = waitTorrentModel.isSaveAs();		
		boolean forStream = waitTorrentModel.isForStream();				
		boolean resume = waitTorrentModel.isResume();
		
		currentContentInfo.setTorrentBytes(waitTorrentModel.poll());
		if (resume) {
			offlineCatalogController.beforeResumeDownloading(currentContentInfo, currentContentInfo.getTorrents().keySet());
			return;
		}
	
		Map<Long, ITorrent> loadedTorrents = new HashMap<Long, ITorrent>();
		for (Long shareId : currentContentInfo.getTorrents().keySet()) {
			// The current share id is set before each load because the model itself is passed to
			// the torrent loader.
			currentContentInfo.setCurrentShareId(shareId);
			ITorrent torrent = torrentFactoryWrapper.load(currentContentInfo.getTorrents().get(shareId), false, currentContentInfo);
			loadedTorrents.put(shareId, torrent);
		}	
		if (forStream) {			
				this.processStreaming(loadedTorrents);
				return;					
		}
		Collection<ITorrent> values = loadedTorrents.values();
		// Several shares, or one share with several files, open the file chooser. A single file
		// either asks for a folder (save as) or starts at once in the default folder.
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

	/**
	 * Like onClickedDownloadButton but uses the downloads screen's own wait model. It is used when
	 * an expanded download entry needs torrents that are not stored yet.
	 */
	private void onExpandDownloadElement(List<Long> sharesId) {
		downloadsModel.getWaitTorrentModel().waitTorrents(sharesId);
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
	 * Entry point for every fetched torrent file. Subscription auto-downloads start at once;
	 * otherwise the downloads screen's wait model is tried first and then the main one. Any other
	 * outcome ends in a ClientException, which is caught and logged with the rest.
	 */
	public void onTorrentDownload(DtoTorrentFile dto) {
				try {
					long shareId = dto.getContentId();
					if (dto.isAuthoDowloading()) {
						Item anthology;
						// The GET_SUBSCRIPTION handling that started this fetch holds this lock until it has stored the share.
						synchronized (subscriptionCatalogController) {
							anthology = this.anthologyModel.getAnthologyByIdOtShareId(shareId);
						}
						MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(anthology.getId());
						miniAnthologyModel.setCurrentShareId(dto.getContentId());
						miniAnthologyModel.addTorrentBytes(dto.getContentId(), dto.getTorrentFile());
						eventDispatcher.fireEvent(new StartDownloadEvent(this, miniAnthologyModel, null, 0l,null));
						return;
					}
					WaitTorrentModel downloadWaitModel = downloadsModel.getWaitTorrentModel();
					synchronized (downloadWaitModel) {
						WaitTorrentModel.WaitTorrentStatus status = downloadWaitModel.addTorrent(shareId, dto.getTorrentFile());
						// COMPLEATE means every share expected by this wait model now has bytes;
						// WAIT means more are pending. Any other status falls through to the main
						// wait model.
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
							// The share's model is searched in the online, subscription and
							// offline catalogs, in that order; the first catalog whose current
							// content holds the share is used.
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
							
							// A stream request with no catalog showing the share builds the model
							// from the local anthology cache, using the dto's content id as the
							// item id.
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
					
					throw new ClientException("Current mini anthology model with share id " + shareId + " not found");
				} catch (Exception e) {
				AbstractController.log.warn("Exception starting download content", e);
				return;
			}
		}

	/**
	 * Reads notification settings, falling back to the defaults, and shows the window only if
	 * notifications are on and this content type is enabled.
	 */
	public void showAnthologyNotificationWindow(MiniAnthologyModel miniAnthologyModel, boolean newHit) {
		String property = propertiesStorage.getProperty(ClientPropertyEnum.NOTIFICATION);
		
		NotificationSettings notificationSettings = NotificationPropertyHelper.buildSettings(property, NotificationSettings.getDefaultValue());
		if (notificationSettings.isServiceWorks() && notificationSettings.getContentTypeState().contains(miniAnthologyModel.getContentType())) {
			mainView.showNotificationWindow(miniAnthologyModel, notificationSettings, newHit);
		}
	}
	
	/**
	 * Runs the speed test at most once a week. With no stored time the current time is used, so
	 * the difference is 0 and the test is skipped.
	 */
	public void testCacheSpeed() {
		final Long oneWeekMillis = 1000 * 60 * 60 * 24 * 7l;
		Long lastTime = propertiesStorage.getLongProperty(ClientPropertyEnum.LAST_TEST_SPEED_TIME, System.currentTimeMillis());
		if (System.currentTimeMillis() - lastTime < oneWeekMillis) {
			AbstractController.log.debug("Test speed: last time [{}] -  current time [{}]. Test skipped", lastTime, System.currentTimeMillis());
			return;//too early for testing connection
		}
		clientSpeedAgregator.testSpeed();
	}	
		
	/**
	 * Sends the ids and update dates of the user's subscriptions, skipping those sourced from
	 * ANTICIPATED_HITS, and of all top-hit subscriptions. Nothing is sent without a login.
	 */
	private void requestSubscriptions() {
		if (model.getLogin() == null) return;
		DtoGetSubscriptions dto = new DtoGetSubscriptions();
		Long userId = model.getLogin().getUserId();
		Collection<Item> subscriptions = this.anthologyModel.getSubscriptions(userId);
		
		TreeSet<Item> subscriptionsTopHit = anthologyModel.getSubscriptionsNewHit();
		Long lastSubscriptionId = propertiesStorage.getLongProperty(ClientPropertyEnum.HIT_SUBSCRIPTION_ID);
		Long lastClientSubscriptionId = null;
		if (!subscriptionsTopHit.isEmpty()) {
			for (Item item: subscriptionsTopHit) {
				dto.addTopHitsubscriptions(new DtoSubscriptionInfo(item.getId(), item.getLastUpdatedDate()));
			} 
			// The last element in the set's ordering supplies the local top-hit id.
			Item topHitSubscription = subscriptionsTopHit.last();
			lastClientSubscriptionId =  topHitSubscription.getId();
		}
		// The larger of the stored and local ids is sent; if only one exists it is used, and with
		// neither the value is null. Example: stored 120 and local 150 send 150.
		if ((lastSubscriptionId != null) && (lastClientSubscriptionId != null)) {
			dto.setTopHitId(Math.max(lastSubscriptionId, lastClientSubscriptionId));
		} else if (lastSubscriptionId != null && (lastClientSubscriptionId == null)) {
			dto.setTopHitId(lastSubscriptionId);
		} else {
			dto.setTopHitId(lastClientSubscriptionId);
		}
		
		for (Item subscription : subscriptions) {			
			ItemProperty sourceProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId());
			if (sourceProperty != null && CategoryTypeEnum.ANTICIPATED_HITS.name().equalsIgnoreCase(sourceProperty.getValue())) continue;
			dto.addSubscription(new DtoSubscriptionInfo(subscription.getId(), subscription.getLastUpdatedDate()));
		}
		Message message = clientMessageFactory.getSystemCommandFactory().createGetSubscription(dto);
		this.model.getCatalogSession().writeMessage(message);
	}
	
	/**
	 * A null id leaves the stored value unchanged.
	 */
	private void saveTopSubscriptionId(Long subscriptionId) {
		if (subscriptionId == null) return;		
		propertiesStorage.setProperty(ClientPropertyEnum.HIT_SUBSCRIPTION_ID, subscriptionId);
	}
	/**
	 * Sends a null hit subscription id, and only while online; the server's answer arrives as
	 * UPDATE_HIT_SUBSCRIPTION_ID.
	 */
	protected void updateLastTopHitId() {
		if (this.model.isCatalogOnline()) {
			Message message = clientMessageFactory.getSystemCommandFactory().createUpdateHitSubscritionId(null);
			this.model.getCatalogSession().writeMessage(message);
		}
	}
	
	/**
	 * Runs only while no test time is stored. It stores a time between 1 and 8 days in the past,
	 * so testCacheSpeed's one-week limit is reached at a random point within the next 6 days.
	 * Example: random 0 gives "one day ago", due in 6 days; the maximum gives "8 days ago", due at
	 * once.
	 */
	private void initFirstTestSpeedTime() {
		Long time = propertiesStorage.getLongProperty(ClientPropertyEnum.LAST_TEST_SPEED_TIME);
		if (time != null) return;
		Random rand = new Random();

		// nextInt as provided by Random is exclusive of the top value so you need to add 1 
		int randomValue = rand.nextInt(604800000 + 1);
		time = System.currentTimeMillis() - 24 * 60 * 60 * 1000 - randomValue;
		propertiesStorage.setProperty(ClientPropertyEnum.LAST_TEST_SPEED_TIME, time);
		AbstractController.log.debug("Test speed: last starting time is {}", time);
		
	}
	
	/**
	 * Shows the dialog of the most recent upload again on the event thread, so a failed add can be
	 * corrected; it does nothing if there is no such dialog.
	 */
	private void showLastAddNewDialog() {
		final UploadsInfo uploadsInfo = this.model.getUploadsModel().getLastUploadsInfo();
		if (uploadsInfo == null || uploadsInfo.getAddNewContentDialog() == null) return;
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				uploadsInfo.getAddNewContentDialog().setVisible(true);					
			}
		});				
	
	}	

/**
 * Plays what the user picked. Without a specific file, a share that is not downloaded is streamed
 * through processStreaming and a downloaded one plays locally. With a file, a complete local copy
 * plays locally; otherwise a stream URL is requested for the file's index.
 */
private void selectPlayFilesLogic(ChoiseFile chosen) {
	downloadInfo = this.downloadsModel.getDownloadInfoByShareId(chosen.getShareId());
	boolean downloaded = downloadInfo != null && downloadInfo.isDownloaded();
	
	// The pre-roll ad is tied to the share's anthology whenever a download record exists.
	if (downloadInfo != null) {
		Long anthologyId = this.anthologyModel.getAnthologyId(downloadInfo.getShareId());
		this.adsModel.setPrerollAnthologyId(anthologyId);
	}
	
	if (chosen.getTorrentFile() == null) {
		if (!downloaded) {
			try {
				Map<Long, ITorrent> loadedTorrents = new HashMap<Long, ITorrent>();
				String shareInfo = this.anthologyModel.getShareInfoHashById(chosen.getShareId());
				byte[] torrent = this.torrentStorage.getTorrentByInfoHash(shareInfo);
				ITorrent iTorrent = this.torrentFactoryWrapper.load(torrent, false, chosen.getShareId());
				loadedTorrents.put(chosen.getShareId(), iTorrent);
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
			// For a partial download the chosen file's completed length is compared with its
			// total. Example: total 700 MB and completed 700 MB plays locally; 650 MB completed
			// streams. Without size data it streams.
			Map<String, Long> totalFilesSize = downloadInfo.getTotalFilesSize();
			if (totalFilesSize != null) {
				Long total = totalFilesSize.get(chosen.getName());
				Long compleated = downloadInfo.getCompletedFileLength().get(chosen.getName());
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

/**
 * Supplies the base controller with the shared application model.
 */
@Override
protected AppModel getModel() {
	return this.model;
}

/**
 * On the first call after start each controller runs its full catalog-connect setup; later calls
 * only refresh views. The flag is set afterwards, so only the first pass does the full setup.
 */
@Override
protected void onRequestDictionaries() {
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


/**
 * Adds the anthology shown in the online catalog and its custom category, when set, to an ads
 * request.
 */
@Override
protected void setAdsAnthologyId(DtoAdsRequest dto) {
	CatalogModel onlineCatalog = this.model.getOnlineCatalog();
	MiniAnthologyModel contentInfo = onlineCatalog.getCurrentContentInfo();
	if (contentInfo != null) {
		dto.setAnthologyId(contentInfo.getAnthologyId());
	}
	ClientContentFilter contentFilter = onlineCatalog.getContentFilter();
	Long categoryId = contentFilter.getCustomCategoryId();
	if (categoryId != null) {
		dto.setCategoryId(categoryId);
	}
}

/**
 * Checks for updates, then starts the connection handler if the server answered PING_OK and it is
 * stopped, or stops it during TECHNICAL_WORKS. Other responses leave it as is.
 */
@Override
protected void updaterTaskMethod() throws Exception {
	this.checkForUpdate();
	UpdaterResponseType updaterResponseType = this.model.getUpdaterResponseType();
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

	/**
	 * Adds the server's copy of a new comment to storage and notifies views. A "not all catalogs
	 * online" string shows a retry notice instead.
	 */
	public class AddCommentCommand implements CommandController {

		@Override
		public String getName() {
			return "ADD_CONTENT_COMMENT";
		}

		@Override
		public Object processCommand(
				MessageProcessingContext userSessionContext)
				throws ServerException {
			Message incomeMessage = userSessionContext.getIncomingMessage();
			if (incomeMessage.getCommandValue() instanceof DtoComment) {
				DtoComment dtoComment = (DtoComment) incomeMessage
						.getCommandValue();
				Comment comment = dtoObjectFactory.createBean(dtoComment);
				model.getCommentsStorage().addComment(comment);
				eventDispatcher.fireEvent(new CommentsModelChangedEvent(model
						.getCommentsStorage()));
			} else if (incomeMessage.getCommandValue() instanceof String) {
				String valueStr = (String) incomeMessage.getCommandValue();
				if ("Not all catalogs are online, we can't process this operation"
						.equals(valueStr)) {
					FirstView.createMessageDialog(
							frameView,
							"Уведомление",
							"Отправка комментариев временно недоступна. Попробуйте повторить через 5-10 минут.");
					return null;
				}
			}
			return CommandController.RESPONSE_WONT_SEND;
		}
	}

	/**
	 * Updates the stored voting with the user's answers and the new counts. The total adds each
	 * answer's count except the answer with index -1. Example: counts 3 and 5 plus 2 on index -1
	 * give 8. An "error" status means the voting has ended.
	 */
	public class AddClientVotesCommand implements CommandController {
		@Override
		public String getName() {
			return "ADD_CLIENT_VOTE";
		}

		@Override
		public Object processCommand(
				MessageProcessingContext userSessionContext)
				throws ServerException {
			Message incomeMessage = userSessionContext.getIncomingMessage();
			if (incomeMessage.getCommandValue() instanceof DtoVoting) {
				DtoVoting dtoVoting = (DtoVoting) incomeMessage
						.getCommandValue();
				Long votingId = dtoVoting.getId();
				List<VotingModel> votingsList = model.getVotingsList();
				List<DtoAnswer> answers = dtoVoting.getAnswers();
				for (VotingModel votingModel : votingsList) {
					if (votingModel.getId().equals(votingId)) {
						votingModel.setOwnAnswers(dtoVoting.getChosenAnswers());
						long amountVotes = 0;
						for (AnswerOption ans : votingModel.getAnswerOptions()) {
							if (answers != null) {
								for (DtoAnswer dtoAns : answers) {
									if (ans.getIndex().equals(dtoAns.getIndex())) {
										Long count = dtoAns.getCount();
										ans.setCount(count);
										if (count != null && ans.getIndex() != -1) {
											amountVotes += count;
										}
										break;
									}
								}
							}
						}
						votingModel.setAmountVotes(amountVotes);
						break;
					}
				}
				eventDispatcher.fireEvent(new VotingsListChangedEvent(this, true));
			} else if ("error".equals(incomeMessage.getResponseStatus())) {
				FirstView.createMessageDialog(frameView, "Голосование завершено", "Время голосования завершено");
				eventDispatcher.fireEvent(new VotingsListChangedEvent(this, true));
			} 
			return CommandController.RESPONSE_WONT_SEND;
		}
	}

	/**
	 * Compares the stored client version with the server's, one part at a time. A lower major
	 * stops the handler and the updater task and runs a full update; a lower minor stops both and
	 * asks for a restart; a lower build downloads the first minor update, unpacks it beside itself
	 * and records the new version. Otherwise the response is PING_OK. Example: client 2.3.9 and
	 * server 2.4.1 take the restart branch.
	 */
	protected void checkForUpdate() throws Exception {
		log.debug("Starting check for update");
		if (!PlatformProvider.getCurrentPlatform().isDebug()) {
			UpdaterResponseType old = model.getUpdaterResponseType();
			try {
				Properties newsProperties = ClientUpdater.getInstance()
						.getNewsProperties();
				resourceManager.update(newsProperties);

				String updateURL = resourceManager
						.getStringResource(ResourceEnum.APP_UPDATE_URL);
				Properties updateProperties = UpdateDownloader
						.downloadUpdateProperties(updateURL);

				Version currentVersion = new Version(
						updateProperties
								.getProperty(ResourceReader.SERVER_CLIENT_VERSION));
				String clientVersionText = propertiesStorage
						.getProperty(ClientPropertyEnum.DB_TEXT_VERSION);
				Version clientVersion = new Version(clientVersionText);

				if (clientVersion.getMajor() < currentVersion.getMajor()) {
					clientHandler.stop();
					updateTask.cancel(false);

					List<String> filesForDownloading = UpdateDownloader
							.buildMajorUrl(updateProperties);
					UpdateDownloader updateDownloader = new UpdateDownloader(
							ClientUpdatingType.MAJOR_UPDATE,
							filesForDownloading, currentVersion, clientVersion);
					updateDownloader.executeUpdate(getMainView());
				} else if (clientVersion.getMinor() < currentVersion.getMinor()) {
					clientHandler.stop();
					updateTask.cancel(false);

					showRestartDialog();
				} else if (clientVersion.getBuild() < currentVersion.getBuild()) {
					List<String> filesForDownloading = UpdateDownloader
							.buildMinorsUrls(updateProperties,
									clientVersion.getMajor(),
									clientVersion.getMinor(),
									clientVersion.getBuild());

					UpdateDownloader updateDownloader = new UpdateDownloader(
							ClientUpdatingType.SILENT_UPDATE,
							filesForDownloading, currentVersion, clientVersion);
					File updateFile = UpdateDownloader
							.getTargetMinorUpdateFile(
									clientVersion.getMajor(),
									filesForDownloading.get(0));

					updateDownloader.downloadFile(filesForDownloading.get(0),
							updateFile);
					try {
						ZipUtilites.unZipIt(updateFile,
								updateFile.getParentFile());
						updateFile.delete();
						initClientDBTextVersion(ClientUpdater.getInstance()
								.getClientVersion());
					} catch (Exception ex) {
						log.warn("Unable to extract update", ex);
					}
				} else {
					model.setUpdaterResponseType(UpdaterResponseType.PING_OK);
				}
			} catch (CheckForUpdateException ex) {
				model.setUpdaterResponseType(ex.getResponseType());
			}
			// Listeners are notified only when the response type changed.
			if (old != model.getUpdaterResponseType()) {
				model.fireChanged();
			}
		} else {
			model.setUpdaterResponseType(UpdaterResponseType.PING_OK);
		}

	}

	/**
	 * Keeps only the library folder named after the current major version and deletes every other
	 * entry in the library home, comparing paths case-insensitively. Errors are logged at debug
	 * level.
	 */
	@Override
	protected void removeOldLib() {
		try {
			String majorVer = BootHelper.getVersion(clientInfo
					.getTxtVersion())[0];
			String currentMajorFolder = ClientUpdater.HOME_LIB_FOLDER
					+ File.separator + majorVer;
			File file = new File(ClientUpdater.HOME_LIB_FOLDER);
			File[] listFiles = file.listFiles();
			if (listFiles != null) {
				for (File subLibFolder : listFiles) {
					if (!subLibFolder.getAbsolutePath().equalsIgnoreCase(
							currentMajorFolder)) {
						BootHelper.deleteFolder(subLibFolder);
					}
				}
			}
		} catch (Exception ex) {
			log.debug("Exception deletin old App libs", ex);
		}

	}


	/**
	 * An "ok" reply with a non-empty string carries a refusal text: the handler stops and the text
	 * is shown once. "ok" with any other value registers the session. A non-ok reply with a string
	 * is also shown once; the flag is cleared again in onSessionRegister.
	 */
	public class CreateClientSession implements CommandController {

		@Override
		public String getName() {
			return "CREATE_CLIENT_SESSION";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {

			Message message = userSessionContext.getIncomingMessage();
			if ("ok".equals(message.getResponseStatus())) {
				if (message.getCommandValue() instanceof String
						&& !((String) message.getCommandValue()).isEmpty()) {
					final String commandValue = (String) message.getCommandValue();
					clientHandler.stop();
					if (!model.getOnlineCatalog().isShowedConnectedProblem()){
						mainView.showInformationDialog(
								"Ошибка подключения",
								commandValue);
						model.getOnlineCatalog().setShowedConnectedProblem(true);
					}

				} else
					onSessionRegister();
			} else {
				if (!model.getOnlineCatalog().isShowedConnectedProblem()
						&& message.getCommandValue() instanceof String) {
					mainView.showInformationDialog(
							"Ошибка подключения",
							message.getCommandValue().toString());
					model.getOnlineCatalog().setShowedConnectedProblem(true);
				}
			}

			return CommandController.RESPONSE_WONT_SEND;
		}

	}

	/**
	 * Stores one page of IPTV search results at the reply's offset, along with the total and, when
	 * enabled, per-category counts. The waiting flag is cleared in every case.
	 */
	public class GetIptvContentInfoListCommand implements CommandController {

		@Override
		public String getName() {
			return "GET_IPTV_CONTENT_INFO_LIST";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();

			final CatalogModel iptvModel = model.getIptvModel();

			if (message.getCommandValue() instanceof DtoSearchResult) {
				DtoSearchResult contentResult = (DtoSearchResult) message.getCommandValue();

				final DtoExternalData anthologyPack = contentResult.getDtoExternalData();
				final MiniAnthologyModel middleModel = anthologyFactory.createModel(anthologyPack);

				final List<MiniAnthologyModel> res = middleModel.splitByAnthologyList();
				final ClientContentFilter contentFilter = iptvModel.getContentFilter();
				final int amount = contentResult.getAmount();
				contentFilter.setTotal(amount);
				final int offset = contentResult.getOffset();
				iptvModel.addContent(offset, res);
				iptvModel.setCountAll(contentResult.getAllCount());
				if (iptvModel.getContentFilter().isShowFacets())
					iptvModel.setContentCountByCategory(contentResult.getFacests());
				else
					iptvModel.setContentCountByCategory(null);
			} else
				log.warn("Unexpected command value: " + message.getCommandValue());

			iptvModel.setWaitForContentList(false);
			return CommandController.RESPONSE_WONT_SEND;
		}

	}

	/**
	 * Merges full anthology data into every place that shows it: subscriptions, the offline
	 * catalog, the online catalog, the subscription catalog and an expanded downloads entry. An
	 * empty reply only clears the waiting flags.
	 */
	public class GetAnthologyDataCommand implements CommandController {

		@Override
		public String getName() {
			return "GET_ANTHOLOGY_DATA";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {

			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoExternalData) {

				final DtoExternalData anthologyData = (DtoExternalData) message.getCommandValue();

				final MiniAnthologyModel serverMiniAnthologyModel = anthologyFactory.createModel(anthologyData);

				if (serverMiniAnthologyModel.getAnthology() == null) {
					model.getOnlineCatalog().setWaitForContentDetails(null);
					model.getSubscriptionCatalog().setWaitForContentDetails(null);

					return null;
				}

				subscriptionCatalogController.loadSubscription(serverMiniAnthologyModel);

				final CatalogModel offlineCatalog = model.getOfflineCatalog();
				final MiniAnthologyModel offlineAnthology = offlineCatalog.getCurrentContentInfo();

				if (
						offlineAnthology != null
						&&
						offlineAnthology.getAnthologyId().longValue() == serverMiniAnthologyModel.getAnthologyId().longValue()
					) {
					// Missing rating and download counts become 0; the own rating is kept as sent,
					// null included.
					Float rating = anthologyData.getRating();
					if (rating == null) rating = 0F;
					final Float ownRating = anthologyData.getOwnRating();
					final int countComments = anthologyData.getCountComments();
					Long downloads = anthologyData.getDownloads();
					if (downloads == null) downloads = 0L;

					offlineAnthology.setRating(rating);
					offlineAnthology.setOwnRating(ownRating);
					offlineAnthology.setCommentsCount(countComments);
					offlineAnthology.setDownloads(downloads);

					//set actual share statuses for avalible
					final Collection<Item> shares = serverMiniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());
					for (Item serverShare : shares){
						final Item share = offlineAnthology.getItems().getById(serverShare.getId());
						if (share != null)
							share.setStatusId(serverShare.getStatusId());
					}

					offlineCatalog.fireChanged();
				}

				final CatalogModel onlineCatalog = model.getOnlineCatalog();
				final MiniAnthologyModel onlineAnthology = onlineCatalog.getCurrentContentInfo();

				if (
					onlineAnthology != null
					&&
					onlineAnthology.getAnthologyId().longValue() == serverMiniAnthologyModel.getAnthologyId().longValue()
				)
					if (!anthologyData.isSubscription()){
						// Subscription replies do not replace the online content. Otherwise the
						// content is replaced, pending image downloads are cancelled and the new
						// images are requested.
						final List<Long> images = new ArrayList<>();
						for (ImageModel model : serverMiniAnthologyModel.getImages().values())
							images.add(model.getCatalogId());

						onlineCatalog.addContent(serverMiniAnthologyModel);
						dataDownloadWorker.cancelAllImages();
						dataDownloadWorker.requestImage(serverMiniAnthologyModel, images);
					}


				final CatalogModel subscriptionCatalog = model.getSubscriptionCatalog();
				final MiniAnthologyModel subscriptionAnthology = subscriptionCatalog.getCurrentContentInfo();

				if (
					subscriptionAnthology != null
					&&
					subscriptionAnthology.getAnthologyId().longValue() == serverMiniAnthologyModel.getAnthologyId().longValue()
				) {
					subscriptionCatalog.addContent(serverMiniAnthologyModel);
					subscriptionCatalog.fireChanged();
				}

				/*-----------------------------------There are loading information from some another anthologies, witch container has share's----------------------------------*/

				final DownloadInfo downloadInfo = downloadsModel.getFilesDownloadInfo();
				final MiniAnthologyModel expandedModel = downloadsModel.getDownloadFileModel();

				// Runs when the downloads screen has an expanded entry but no model for it yet.
				// The server shares are grouped and the group holding that download's share is
				// found.
				if (downloadInfo != null && expandedModel == null){
					List<Item> shares = null;

					ItemGrouper groupingShares = new ItemGrouper(serverMiniAnthologyModel, new HashMap<>());
					/*----Группирую что бы сформировать модель скачивания---*/
					List<AbstractItemGrouper.ItemGroupElement> groups = groupingShares.getElements();
					for (AbstractItemGrouper.ItemGroupElement itemGroupElement : groups){
						if (itemGroupElement.getItemsId().contains(downloadInfo.getShareId())) {
							shares = itemGroupElement.getItems();
							break;
						}
					}
					if (shares != null){
						final MiniAnthologyModel expandedAnthologyModel = anthologyModel.createMiniModel();

						expandedAnthologyModel.setAnthologyId(serverMiniAnthologyModel.getAnthologyId());

						for (final Item share : shares)
							serverMiniAnthologyModel.copy(share, expandedAnthologyModel);

						downloadsModel.setDownloadFileModel(expandedAnthologyModel);

						List<Long> sharesIds = new ArrayList<>();
						for (Item share : shares)
							if (downloadsModel.getDownloadInfoByShareId(share.getId()) == null)
								sharesIds.add(share.getId());

						// If every share in the group already has a download record, their
						// torrents are taken from storage and resumed; otherwise the missing
						// shares' torrents are fetched first.
						if (sharesIds.isEmpty()){
							for (final Item share : shares){
								final String infohash = share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId()).getValue();
								downloadsModel.getDownloadFileModel().addTorrentBytes(share.getId() , torrentStorage.getTorrentByInfoHash(infohash));

								downloadsModel.getWaitTorrentModel().addTorrent(share.getId(), null);
							}
							downloadsController.befforResumeDownloading(downloadsModel.getWaitTorrentModel());
						} else{
							onExpandDownloadElement(sharesIds);
						}

						downloadsController.downloadsModelChanged();
					}
				}

			} else
				log.warn("Unexpected command value: " + message.getCommandValue());

			model.getOnlineCatalog().setWaitForContentDetails(null);
			model.getSubscriptionCatalog().setWaitForContentDetails(null);

			return null;
		}

	}

	/**
	 * Only a "not all catalogs online" string shows the notice and returns null; every other value
	 * returns RESPONSE_WONT_SEND.
	 */
	public class AddOwnRatingCommand implements CommandController {

		@Override
		public String getName() {
			return "ADD_OWN_RATING";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof String) {
				String value = (String) message.getCommandValue();
				if ("Not all catalogs are online, we can't process this operation"
						.equals(value))
					FirstView
							.createMessageDialog(
									frameView,
									"Уведомление",
									"Оценивание раздач временно недоступно. Попробуйте повторить через 5-10 минут.");
				else
					return CommandController.RESPONSE_WONT_SEND;
			} else
				return CommandController.RESPONSE_WONT_SEND;

			return null;
		}

	}

	/**
	 * A "denied" status shows a retry notice. Otherwise the first id finds the subscribed
	 * anthology; if the online catalog shows it, it is selected again to refresh. Then the
	 * subscription catalog is cleared and all listed subscriptions are deleted.
	 */
	public class DeleteSubscriptionCommand implements CommandController {

		@Override
		public String getName() {
			return "DELETE_SUBSCRIPTION";
		}

		@Override
		@SuppressWarnings("unchecked")
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {

			final Message message = userSessionContext.getIncomingMessage();

			if (message.getResponseStatus().equals("denied")) {
				FirstView.createMessageDialog(
								frameView,
								"Не удалось удалить подписку",
								"Попробуйте через 5-10 минут");

				return null;
			}

			if (message.getCommandValue() instanceof List) {
				final List<Long> subscriptions = (List<Long>) message.getCommandValue();

				if (subscriptions == null || subscriptions.isEmpty()) return null;

				final Long subscriptionId = subscriptions.iterator().next();
				final Item subscription = anthologyModel.getItems().getById(subscriptionId);

				if (subscription == null) return null;

				final Item anthology = anthologyModel.getSubscribedAnthology(subscription);

				if (anthology == null) return null;

				final MiniAnthologyModel miniAnthologyModel = model.getOnlineCatalog().getCurrentContentInfo();

				if (miniAnthologyModel != null && anthology.getId().longValue() == miniAnthologyModel.getAnthologyId().longValue())
					onlineCatalogController.onSelectContentInfo(miniAnthologyModel);

				model.getSubscriptionCatalog().clearContent();
				subscriptionCatalogController.deleteSubscription(subscriptions);
			}
			return null;
		}

	}

	public class GetContentStreamer implements CommandController {

		@Override
		public String getName() {
			return "GET_CONTENT_STREAMER";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();
			final Object commandValue = message.getCommandValue();
			if (commandValue instanceof DtoContentStreamerRequest) {
				DtoContentStreamerRequest dto = (DtoContentStreamerRequest) commandValue;
				final InetAddress ipAddress = dto.getIpAddress();
				final Integer port = dto.getPort();
				final String sessionId = dto.getSessionId();
				String url = new String();
				url += "http://" + ipAddress.getHostAddress() + ":" + port
						+ "/?";
				url += StreamParametrsEnum.SESSION_ID.getName() + "="
						+ sessionId;

				startPlayer(url.toString());
			} else
				log.debug("Exception on get stream url:{}", commandValue);

			return CommandController.RESPONSE_WONT_SEND;
		}

	}

	/**
	 * Turns the search result into a model and fires it for the find-anthology dialog.
	 */
	public class GetListAnthologiesWithSearchCommand implements CommandController {

		@Override
		public String getName() {
			return "GET_LIST_ANTHOLOGIES_WITH_SEARCH";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() != null
					&& message.getCommandValue() instanceof DtoExternalData) {
				DtoExternalData externalData = (DtoExternalData) message
						.getCommandValue();

				final MiniAnthologyModel createModel = anthologyFactory.createModel(externalData);

				eventDispatcher.fireEvent(new FindListAnthologyEvent(Controller.this, createModel));
			}
			return null;
		}

	}

    /**
     * A Long value is the client id assigned by the server; it is stored with the client version,
     * then the session is registered.
     */
    public class RegisterClient implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();            
            if (message.getCommandValue() instanceof Long) {
                propertiesStorage.setProperty(ClientPropertyEnum.CLIENT_ID, String.valueOf(message.getCommandValue()));
                propertiesStorage.setProperty(ClientPropertyEnum.CLIENT_VERSION, String.valueOf(clientInfo.getVersion()));
                onSessionRegister();
            }
            return RESPONSE_WONT_SEND;            
        }

        @Override
        public String getName() {
            return "REGISTR_CLIENT";
        }
    }

    /**
     * Stores one page of online search results. A reply for a category other than the selected
     * custom category returns at once and leaves the catalog untouched.
     */
    public class SearchAnthologyCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            Object commandValue = message.getCommandValue();
			if (commandValue instanceof DtoSearchResult) {
				DtoSearchResult contentResult = (DtoSearchResult) message.getCommandValue();
				DtoExternalData anthologyPack = contentResult.getDtoExternalData();

				MiniAnthologyModel middleModel = anthologyFactory.createModel(anthologyPack);
				List<MiniAnthologyModel> res = middleModel.splitByAnthologyList();
				Map<Long, Long> facests = contentResult.getFacests();

				CatalogModel catalogModel = model.getOnlineCatalog();
				Long customCategoryId = catalogModel.getContentFilter().getCustomCategoryId();
				if (customCategoryId != null && !customCategoryId.equals(contentResult.getCategoryId())) {
					return null;
				}

				catalogModel.setCountAll(contentResult.getAllCount());

				if (catalogModel.getContentFilter().isShowFacets()) {
					catalogModel.setContentCountByCategory(facests);
				} else {
					catalogModel.setContentCountByCategory(null);
				}

				onlineCatalogController.processContent(contentResult.getOffset(), contentResult.getAmount(), res,contentResult.getContentId());
			} else {
				log.warn(new StringBuilder("Unexpected command value: ").append(message.getCommandValue()).toString());
			}
            model.getOnlineCatalog().setWaitForContentList(false);
            model.getOnlineCatalog().fireChanged();
            return RESPONSE_WONT_SEND;
        }

        @Override
        public String getName() {
			return "SEARCH_ANTHOLOGY";
		}
	}
    
    /**
     * Adds each server message as a new unread local message: the local id is cleared and the
     * server id kept as its external id, which requestServerMessages later sends back.
     */
    public class GetServerMessageCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			if (commandValue instanceof List) {
				List<DtoMessageModel> dtoList = (List<DtoMessageModel>)commandValue;
				messageController.updateCountMessages(dtoList.size());
				for (DtoMessageModel dto : dtoList) {
					MessageModel messageModel = dtoObjectFactory.createBean(dto);
					messageModel.setId(null);
					messageModel.setExternalId(dto.getId());
					messageModel.setRead(false);					
					messageController.addMessage(messageModel);
				}
				MainMenuItem currentMenuItem = model.getCurrentMenuItem();
				if(currentMenuItem!=null && MainMenuItem.LETTERS == currentMenuItem){
					messageController.updateMessages();
				}
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "GET_SERVER_MESSAGE";
		}
	}
    
    /**
     * Adds one user message from the server to the local message list.
     */
    public class GetUserMessagesCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();				
			if (message.getCommandValue() instanceof DtoMessageModel) {
				DtoMessageModel dto = (DtoMessageModel) message.getCommandValue();				
				MessageModel model = dtoObjectFactory.createBean(dto);
				messageController.addMessage(model);							
			} else {
				log.warn(message.getCommandValue().toString());
			}
			return null;				
        }
        
        @Override
        public String getName() {
        	return "GET_USER_MESSAGE";
        }
    }

    /**
     * Passes the statistics to the views by event; other values are logged.
     */
    public class GetUserStatistics implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoUserStatistics) {
				DtoUserStatistics answer = (DtoUserStatistics) message.getCommandValue();
				eventDispatcher.fireEvent(new GetUserStatisticsEvent(this, answer));
			} else {
				log.warn(message.getCommandValue().toString());
			}
			return null;
		}

		@Override
		public String getName() {
			return "GET_USER_STATISTICS";
		}
	}     

    /**
     * Sorts votings so open ones come first and, among open ones, those without the user's answer
     * come before answered ones. On the first load only, if any open voting is unanswered and it
     * is not already shown, the main page opens on the votings tab.
     */
    public class GetVotingsCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof List) {
				List<DtoVoting> list = (List<DtoVoting>) message.getCommandValue();
				List<VotingModel> listVotings = new LinkedList<VotingModel>();
				boolean needShowVotings = false;
				final long currentTime = System.currentTimeMillis();
				for (DtoVoting dto : list) {
					VotingModel votingModel = new VotingModel(
							dtoObjectFactory.createBean(dto));
					List<Integer> chosenAnswers = dto.getChosenAnswers();
					if ((chosenAnswers == null || chosenAnswers.isEmpty())
							&& votingModel.getFinishigTime() != null
							&& votingModel.getFinishigTime() > currentTime)
						needShowVotings = true;
					votingModel.setOwnAnswers(chosenAnswers);
					listVotings.add(votingModel);
				}
				Collections.sort(listVotings, new Comparator<VotingModel>() {

					@Override
					public int compare(VotingModel o1, VotingModel o2) {
						boolean finished1 = o1.getFinishigTime() == null || currentTime >= o1.getFinishigTime();
						boolean finished2 = o2.getFinishigTime() == null || currentTime >= o2.getFinishigTime();
						if (finished1 && finished2)
							return 0;
						if (finished1)
							return 1;
						if (finished2)
							return -1;
						List<Integer> ownAnswers = o1.getOwnAnswers();
						boolean not_voted1 = ownAnswers == null
								|| ownAnswers.isEmpty();
						ownAnswers = o2.getOwnAnswers();
						boolean not_voted2 = ownAnswers == null
								|| ownAnswers.isEmpty();
						if (not_voted1 && !not_voted2)
							return -1;
						if (not_voted2 && !not_voted1)
							return 1;
						if ((not_voted1 && not_voted2)
								|| (!not_voted1 && !not_voted2))
							return 0;
						return 0;
					}
				});
				boolean openVotings = false;
				if (model.getVotingsList() == null) {
					if (needShowVotings) {
						if (!(MainMenuItem.MAIN_PAGE == model
								.getCurrentMenuItem() && NewsButtons.VOTINGS == mainView
								.getMainInfoPanel().getCurrentItem())) {
							openVotings = true;
						}
					}
				}
				model.setVotingsList(listVotings);
				if (openVotings) {
					eventDispatcher.fireEvent(new MainMenuClickEvent(this,
							MainMenuItem.MAIN_PAGE));
					mainView.chooseMainTabItem(NewsButtons.VOTINGS, true);
				} else {
					eventDispatcher.fireEvent(new VotingsListChangedEvent(this, false));
				}
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "GET_VOTINGS";
		}
	}

	/**
	 * Held on subscriptionCatalogController for the whole processing; onTorrentDownload takes the
	 * same lock before reading the share.
	 */
	public class GetSubscriptionCommand implements CommandController {

		@SuppressWarnings("unchecked")
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			if (commandValue instanceof DtoExternalData) {
				DtoExternalData ed = (DtoExternalData) message.getCommandValue();
				synchronized (subscriptionCatalogController) {
					MiniAnthologyModel subscriptionModel = anthologyFactory.createModel(ed);
					Item anthology = subscriptionModel.getAnthology();
					if (anthology == null) {
						log.warn("Subscription data without anthology");
						return null;
					}
					subscriptionModel.setAnthologyId(anthology.getId());
					Item subscription = subscriptionModel.getSubscription();
					if (subscription == null) {
						log.warn("Subscription data without subscription");
						return null;
					}
					Item localSubscription = anthologyModel.getItems().getById(subscription.getId());
					// Locally deleted subscriptions are ignored, as are new-hit updates for ones
					// already stored.
					if (localSubscription != null
							&& (anthologyModel.isItemDeleted(localSubscription) || subscriptionModel.isNewHitSubscription())) {
						return null;
					}
					if (localSubscription == null) {
						subscriptionCatalogController.removeSameOldSubscriptions(anthology, subscription);
					}
					// A new hit is accepted only if hit notices and its content type are enabled,
					// its id is above both the stored hit id and the first id of the new-hit set,
					// the anthology has no subscription yet, and at least one approved share is
					// preferred. Example: stored hit id 150 and subscription 140 are skipped.
					if (subscriptionModel.isNewHitSubscription() && localSubscription == null) {
						NotificationSettings notificationSettings = NotificationPropertyHelper.buildSettings(
								propertiesStorage.getProperty(ClientPropertyEnum.NOTIFICATION),
								NotificationSettings.getDefaultValue());
						if (!notificationSettings.isNewHitsWorks()) {
							return null;
						}
						ContentTypeEnum contentType = subscriptionModel.getContentType();
						if (!notificationSettings.getContentTypeState().contains(contentType)) {
							return null;
						}
						Long lastNewHitServerId = propertiesStorage.getLongProperty(ClientPropertyEnum.HIT_SUBSCRIPTION_ID);
						if (lastNewHitServerId != null && lastNewHitServerId >= subscription.getId()) {
							return null;
						}
						TreeSet<Item> subscriptionsNewHit = anthologyModel.getSubscriptionsNewHit();
						if (!subscriptionsNewHit.isEmpty() && subscriptionsNewHit.first().getId() >= subscription.getId()) {
							return null;
						}
						List<Item> subscriptionsByAnthology = anthologyModel.getSubscriptionsByAnthology(anthology);
						if (!subscriptionsByAnthology.isEmpty()) {
							return null;
						} else {
							Collection<Item> shares = subscriptionModel.getShares();
							boolean preffered = false;
							for (Item share : shares) {
								if (share.getStatusId() == null || share.getStatusId().intValue() != ContentStatusEnum.APPROVED.ordinal()) {
									continue;
								}
								preffered |= isPreferredContent(subscriptionModel, share);
							}
							if (!preffered) {
								return null;
							}
							// A new hit without a filter gets the default filter for its content
							// type before it is stored.
							ItemProperty filterProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId());
							if (filterProperty == null) {
								String filter = subscriptionBuilder.buildFilterValue(contentType);
								filterProperty = new ItemProperty(subscription, ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId(), filter);
								subscription.addProperty(filterProperty);
							}
						}
						showAnthologyNotificationWindow(subscriptionModel, true);
						clientMemoryStorage.addSubscription(subscriptionModel);
					} else {
						subscriptionCatalogController.processNewSubscribedContent(subscriptionModel, subscription, localSubscription);
						clientMemoryStorage.addSubscription(subscriptionModel);
					}
					// If the online or subscription catalog currently shows this anthology, its
					// subscription data is reloaded before the views refresh.
					Long anthologyId = subscriptionModel.getAnthologyId();
					MiniAnthologyModel currentMiniAnthologyModel = model.getOnlineCatalog().getCurrentContentInfo();
					if (currentMiniAnthologyModel != null && anthologyId.longValue() == currentMiniAnthologyModel.getAnthologyId().longValue()) {
						subscriptionCatalogController.loadSubscription(currentMiniAnthologyModel);
					}
					model.getOnlineCatalog().fireChanged();
					currentMiniAnthologyModel = model.getSubscriptionCatalog().getCurrentContentInfo();
					if (currentMiniAnthologyModel != null
							&& anthologyId.longValue() == currentMiniAnthologyModel.getAnthologyId().longValue()) {
						subscriptionCatalogController.loadSubscription(currentMiniAnthologyModel);
					}
					model.getSubscriptionCatalog().fireChanged();
				}
			}
			return null;
		}

		@Override
		public String getName() {
			return "GET_SUBSCRIPTION";
		}
	}

	/**
	 * Saves a hit subscription id sent by the server; null is ignored.
	 */
	public class UpdateHitSubscriptionIdCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() == null) {
				return null;
			}
			if (message.getCommandValue() instanceof Long) {
				Long subscriptionId = (Long) message.getCommandValue();
				saveTopSubscriptionId(subscriptionId);
			} else {
				log.warn(message.getCommandValue().toString());
			}
			return null;
		}

		@Override
		public String getName() {
			return "UPDATE_HIT_SUBSCRIPTION_ID";
		}
	}

	/**
	 * The server asks for logs; a notification window is shown to ask the user.
	 */
	public class RequestLogsCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			log.debug("Requst logs from server");
			mainView.showMessageNotificationWindow();
			return null;
		}

		@Override
		public String getName() {
			return "REQUEST_LOGS";
		}
	}

	/**
	 * Shows the server's text, or a default notice that the pin code was emailed when the reply
	 * carries no string.
	 */
	public class RestoreParentControlPincodeCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			String str = "Пин-код был отправлен на указанный при активации родительского контроля email";
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof String) {
				str = (String) message.getCommandValue();
			}
			FirstView.createMessageDialog(frameView, "Уведомление", str);
			return null;
		}

		@Override
		public String getName() {
			return "RESTORE_PARENT_CONTROL_PINCODE";
		}
	}

	/**
	 * Only logs the time stamp the server acknowledges for the traffic statistics.
	 */
	public class SendTorrentStatistic implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			if (userSessionContext.getIncomingMessage().getCommandValue() instanceof Long) {
				Long extractionTime = (Long) userSessionContext.getIncomingMessage().getCommandValue();
				log.info(new StringBuilder("Torrent statistic sended to server, remove it from ").append(extractionTime).toString());
			}
			return null;
		}

		@Override
		public String getName() {
			return "UPDATE_TORRENT_TRAFFIC_STAT";
		}
	}
	
	/**
	 * Builds a model from the server's new-anthology data and shows it as a new-hit notification,
	 * subject to the user's notification settings.
	 */
	public class SendNewAnthologyNotificationCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoExternalData) {
				DtoExternalData anthologyData = (DtoExternalData) message.getCommandValue();
				MiniAnthologyModel miniAnthologyModel = anthologyFactory.createModel(anthologyData);
				showAnthologyNotificationWindow(miniAnthologyModel, true);
			}
			return null;
		}

		@Override
		public String getName() {
			return "SEND_NEW_ANTHOLOGY_NOTIFICATION";
		}
	}
	
}
