package tv.tz.client;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint$StaticPart;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.annotation.Transactional;
import tv.tz.boot.InstanceManager;
import tv.tz.catalog.content.dto.DtoComments;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.model.ContentFilterDtoFactory;
import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.catalog.model.registration.DtoProfile;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.catalog.persistent.anthology.DBAnthologyModelManager;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.client.anthology.ClientAnthologyFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.data.ItemEntity;
import tv.tz.client.anthology.data.ItemPropertyEntity;
import tv.tz.client.anthology.data.ItemPropertyLocaleEntity;
import tv.tz.client.anthology.data.RelationshipEntity;
import tv.tz.client.anthology.data.RelationshipPropertyEntity;
import tv.tz.client.anthology.data.RelationshipPropertyLocaleEntity;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AdsRequestEvent;
import tv.tz.client.event.CommentsModelChangedEvent;
import tv.tz.client.event.LoginEvent;
import tv.tz.client.event.MainMenuClickEvent;
import tv.tz.client.event.StartTorrentClientEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.infotest.AbstarctInfoTest;
import tv.tz.client.jdbc.transaction.LogTest;
import tv.tz.client.jdbc.transaction.LogTestAspect;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.modelstorage.ClientImageStorage;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.news.INewsProvider;
import tv.tz.client.persistance.parentalcontrol.ParentControlManager;
import tv.tz.client.player.PlayerController;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.statistic.ParentControlEnabledAgregator;
import tv.tz.client.statistic.StartupTimeAggrigator;
import tv.tz.client.stream.ClientHttpStreamer;
import tv.tz.client.torrent.ServerSocketProvider;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.upnp.UpnpMediaService;
import tv.tz.client.urlschema.URLSchemaHandler;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MainMenuItem;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.model.TypeModel;

/**
 * This singleton registers the server command handlers, runs the startup sequence and reacts to
 * catalog connect, session registration and disconnect.
 */
@Named
@Singleton
public class Controller extends AbstractController implements Runnable, InstanceManager.InstanceListener {

    /**
     * 1000 * 60 = 60,000 ms, one minute.
     */
    private static final long RESUME_UPLOADING_DELAY = 1000 * 60;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     */
    private static final long NOTICE_CLEANER_DELAY = 1000 * 60 * 60 * 24;
    /**
     * The product is computed in int and then widened to long. 604,800,000 fits below
     * Integer.MAX_VALUE (2,147,483,647), but a 30-day span written the same way (2,592,000,000)
     * would overflow before widening, so use a long literal if this grows.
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
    @Inject
    private MainView frameView;
    private String fileToOpen;
    @Inject
    private MessageController messageController;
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

    private static int[] $SWITCH_TABLE$tv$tz$client$view$MainMenuItem;
    private static JoinPoint$StaticPart ajc$tjp_0;
    private static JoinPoint$StaticPart ajc$tjp_1;

    static {
        ajc$preClinit();
    }
    
    /**
     * Field injection happens after this constructor returns, so the command objects created here
     * must not touch injected fields until processCommand is called.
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
        // the body runs through the LogTest advice woven around it
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        run_aroundBody3$advice(this, point, LogTestAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

	/**
	 * This is a non-static inner class, so it reaches the controller's fields and methods. It
	 * handles the same way as ADD_NEW_SHARE_BASED_BY_ANTHOLOGY, since both go to createNewShare.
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

    public class AddOrUpdateSubscriptionCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = (Message) userSessionContext.getIncomingMessage();
            // Only a "denied" status shows the retry dialog. Any other status, including null, is
            // ignored because equals is called on the literal.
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

    public class AddScreenShootCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = (Message) userSessionContext.getIncomingMessage();
            // Values that are not DtoContentScreenshots are only logged. Nothing is stored for
            // them.
            if (message.getCommandValue() instanceof DtoContentScreenshots) {
                DtoContentScreenshots dto = (DtoContentScreenshots) message.getCommandValue();
                ContentScreenshots bean = dtoObjectFactory.createBean(dto);
                long itemId = bean.getItemId();
                // The screenshots are put in memory storage before they are saved, so the
                // in-memory copy exists even if saving throws.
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

    public class ChangeUserProfileCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            Object commandValue = message.getCommandValue();
            log.debug("RESPONSED CHANGE_USER_PROFILE {}", commandValue);
            // The value is cast without a type check, so anything other than a DtoProfile ends the
            // command with a ClassCastException.
            DtoProfile dto = (DtoProfile) commandValue;
            userProfileController.saveParams(dto);
            return null;
        }

        @Override
        public String getName() {
            return "CHANGE_USER_PROFILE";
        }
    }

    public class GetCommentsCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = (Message) userSessionContext.getIncomingMessage();
            if (message.getCommandValue() instanceof DtoComments) {
                DtoComments dtoComments = (DtoComments) message.getCommandValue();
                // The comments for this content id are cleared before the new list is added, so a
                // repeated response replaces the list instead of doubling it.
                model.getCommentsStorage().clean(dtoComments.getContentId());
                model.getCommentsStorage().addComments(dtoObjectFactory.createBeanCommentsList(dtoComments.getCommentList()));
                // The event fires only after the storage holds the new list, so listeners read the
                // updated comments.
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
    
    @Override
    protected void startApplication() {
        // The quality service is initialised before the catalog controllers restore their quality
        // filters from it.
        initPreferredQuality();
        log.debug("Start application: initPreferredQuality");
        messageController.updateCountMessages(0L);
        log.debug("Start application: messageController updateCountMessages");
        registrUpdaterTask();
        log.debug("Start application: registrUpdaterTask()");
        // The add-content dialog opens only when a non-empty file path was supplied.
        if (fileToOpen != null && !fileToOpen.isEmpty()) {
            showAddContentDialog(fileToOpen);
            log.debug("Start application: showAddContentDialog: {}", fileToOpen);
        }
        // The UPnP service is started before its server state is updated.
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
        // The main page is selected last, after the profile and the autostart settings are in
        // place.
        onMainMenuSelect(MainMenuItem.MAIN_PAGE);
        log.debug("Start application: onMainMenuSelect(MainMenuItem.MAIN_PAGE)");
        log.info("Application started. v" + resourceManager.getStringResource(ResourceEnum.VERSION_TEXT));
    }
     
    private void initPreferredQuality() {
		anthologyQualityService.init();
		onlineCatalogController.restoreQualityFilter(false);
		offlineCatalogController.restoreQualityFilter(false);
	}

	@Override
    protected void onCatalogConnect(CatalogSession catalogSession) {
        // The session must be stored first, because the next line reads the connection back
        // through the model. The local address is cast to InetSocketAddress, so the connection is
        // assumed to be socket-based.
        model.setCatalogSession(catalogSession);
        serverSocketProvider.setLocalAddress((InetSocketAddress) model.getCatalogSession().getConnection().localAddress());
        // The torrent client is started only after the server socket provider knows the local
        // address.
        eventDispatcher.fireEvent(new StartTorrentClientEvent(this));
        versionClientInit();
		offlineCatalogController.catalogModel.fireChanged();
        model.fireChanged();
    }

    @Override
    protected void onSessionRegister() {
        // Long.valueOf throws NumberFormatException if the stored CLIENT_ID is missing or not a
        // number, and registration stops here.
        Long clientId = Long.valueOf(propertiesStorage.getProperty(ClientPropertyEnum.CLIENT_ID));
        // The client id, the online flag and the menu fallback change together under the model
        // lock. Other threads that lock on model see either none or all of them.
        synchronized(model) {
            model.setClientId(clientId);
            model.setCatalogOnline(true);
            keepAliveController.setClientId(clientId);
            if (model.getCurrentMenuItem() == null) {
                // When nothing is selected, the first MainMenuItem constant becomes the current
                // page.
                onMainMenuSelect(MainMenuItem.values()[0]);
            }
            messageController.addMessage(MessageModel.catalogConnected("Соединение с сервером установлено", "Соединение с сервером установлено"));
            DtoLogin dtoLogin = getAuthDate();
            if (dtoLogin != null) {
                eventDispatcher.fireEvent(new LoginEvent(this, dtoLogin));
            };
            torrentClient.resumeUploading();
            model.getOnlineCatalog().setShowedConnectedProblem(false);
        }   
        // Change notification and the server requests below run outside the lock, after the
        // registered state is in place.
        model.fireChanged();
        resumeUploading();
        requestGetAllVotings();
        requestServerMessages(MessageTypeEnum.FOR_ALL_CLIENTS);
        parentControlEnabledAgregator.init();
        eventDispatcher.fireEvent(new AdsRequestEvent(this, true));
    }

    @Override
    protected void onCatalogDisconnect() {
        // The session and the waiting-login flag are cleared on every disconnect, even when the
        // model was not online.
        synchronized(model) {
            model.setCatalogSession(null);
            model.setWaitingLogin(false);
            // The online-to-offline reset and the disconnect message happen only on the
            // transition. A second disconnect while already offline adds no duplicate message.
            if (model.isCatalogOnline()) {
                model.setCatalogOnline(false);
                model.setLogin(null);
                model.getOnlineCatalog().setWaitForContentList(false);
                model.getOnlineCatalog().setWaitForContentDetails(null);
                messageController.addMessage(MessageModel.catalogDisconected("Отсутствует соединение с сервером", "Проверьте подключение к Интернету"));
                offlineCatalogController.catalogModel.fireChanged();
            }
            // With no menu item chosen yet, the offline catalog is opened so the view is never
            // left without a page.
            MainMenuItem currentMenuItem = model.getCurrentMenuItem();
            if (currentMenuItem == null) {
                eventDispatcher.fireEvent(new MainMenuClickEvent(this, MainMenuItem.OFFLINE_CATALOG));
            }
        }
        // Listeners are notified after the lock on model is released, so they do not run while
        // holding it.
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
	
}
