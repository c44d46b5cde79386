package tv.tz.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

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
import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.model.Comment;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.catalog.model.voting.AnswerOption;
import tv.tz.catalog.model.voting.DtoAnswer;
import tv.tz.catalog.model.voting.DtoVoting;
import tv.tz.catalog.persistent.anthology.DBAnthologyModelManager;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.client.anthology.data.ItemEntity;
import tv.tz.client.anthology.data.ItemPropertyEntity;
import tv.tz.client.anthology.data.ItemPropertyLocaleEntity;
import tv.tz.client.anthology.data.RelationshipEntity;
import tv.tz.client.anthology.data.RelationshipPropertyEntity;
import tv.tz.client.anthology.data.RelationshipPropertyLocaleEntity;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.CommentsModelChangedEvent;
import tv.tz.client.event.VotingsListChangedEvent;
import tv.tz.client.jdbc.transaction.LogTestAspect;
import tv.tz.client.jdbc.transaction.TransactionAspect;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.model.VotingModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.news.INewsProvider;
import tv.tz.client.persistance.parentalcontrol.ParentControlManager;
import tv.tz.client.player.PlayerController;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.stream.ClientHttpStreamer;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.urlschema.URLSchemaHandler;
import tv.tz.client.view.FirstView;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.LogTime;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;
import tv.tzf.anthology.model.TypeModel;

/**
 * Basic controller
 * 
 */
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
	@Inject
	private MainView frameView;
	@Inject
	private MessageController messageController;
	@Inject
	private ParentControlManager parentControlManager;
	// Anthology clientside
	@Inject
	private TypeModel antologyTypeModel;
	@Inject
	private AnthologyTypeModelLoader dBTypeModelLoader;
	@Inject
	protected DBAnthologyModelManager<ItemEntity, ItemPropertyEntity, ItemPropertyLocaleEntity, RelationshipEntity, RelationshipPropertyEntity, RelationshipPropertyLocaleEntity> dbAnthologyModelManager;
	// Downloads
	@Inject
	private DownloadsController downloadsController;
	@Inject
	private PlayerController playerController;

	@Inject
	private List<INewsProvider> newsProviders;
	
	@Inject
	private URLSchemaHandler urlSchemaHandler;

	// Static join points of the woven run and onLoginSuccess methods
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;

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

	public class AddNewShareBasedByAnthologyCommand implements
			CommandController {

		@Override
		public String getName() {
			return "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY";
		}

		@Override
		public Object processCommand(
				MessageProcessingContext userSessionContext)
				throws ServerException {
			createNewShare(userSessionContext);
			return null;
		}
	}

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
									clientVersion.getMinor());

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
			if (old != model.getUpdaterResponseType()) {
				model.fireChanged();
			}
		} else {
			model.setUpdaterResponseType(UpdaterResponseType.PING_OK);
		}

	}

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

	private static void ajc$preClinit() {
		Factory factory = new Factory("Controller.java", Controller.class);
		ajc$tjp_0 = factory
				.makeSJP(
						"method-execution",
						factory.makeMethodSig("1", "run",
								"tv.tz.client.Controller", "", "", "", "void"),
						431);
		ajc$tjp_1 = factory
				.makeSJP(
						"method-execution",
						factory.makeMethodSig("2", "onLoginSuccess",
								"tv.tz.client.Controller",
								"tv.tz.catalog.content.dto.DtoLogin", "dto",
								"", "void"), 1387);
	}

	// -------------------run-----------------------------
	private static final void run_aroundBody0(Controller controller,
			JoinPoint joinPoint) {
		try {
			LogTime log = new LogTime(Controller.class);
			// init server properties
			if (!PlatformProvider.getCurrentPlatform().isDebug()) {
				List<INewsProvider> clientNewsProviders = new ArrayList<INewsProvider>(
						ClientUpdater.getInstance().getNewsProviders());
				clientNewsProviders.addAll(controller.newsProviders);
				ClientUpdater.getInstance().setNewsProviders(
						clientNewsProviders);

				Properties newsProperties = ClientUpdater.getInstance()
						.getNewsProperties();
				controller.resourceManager.update(newsProperties);
				log.warn("first init server.properties");
			}
			// Load Anthology cache
			controller.dBTypeModelLoader.load(controller.antologyTypeModel);
			log.warn("dBTypeModelLoader loaded");
			controller.dbAnthologyModelManager.load();
			log.warn("dbAnthologyModelManager loaded");
			
			controller.deleteOldNotices();
			log.warn("deleteOldNotices deleted");
			
			controller.torrentClient.init();
			log.warn("torrentClient inited");
			controller.downloadsController.init();
			log.warn("downloadsController inited");
			controller.clientMemoryStorage.init();
			log.warn("clientMemoryStorage inited");
			// init last version
			String textVer = controller.resourceManager
					.getStringResource(ResourceEnum.VERSION_TEXT);
			controller.initClientDBTextVersion(textVer);
			log.warn("initClientDBTextVersion inited");
			controller.sourceClientInstallInit();
			log.warn("sourceClientInstallInit inited");
			controller.initClientInfo();
			log.warn("initClientInfo inited");
			controller.initFirstTestSpeedTime();
			log.warn("initFirstTestSpeedTime inited");
			
			controller.onlineCatalogController.init(controller.model.getOnlineCatalog());
			log.warn("onlineCatalogController inited");
			controller.offlineCatalogController.init(controller.model.getOfflineCatalog());
			log.warn("offlineCatalogController inited");
			controller.subscriptionCatalogController.init(controller.model.getSubscriptionCatalog());
			log.warn("subscriptionCatalogController inited");
			controller.iptvController.init(controller.model.getIptvModel());
			log.warn("iptvController inited");
			controller.messageController.init();
			log.warn("messageController inited");
			controller.httpStreamer.init();
			log.warn("httpStreamer inited");
			controller.playerController.init();
			log.warn("playerController inited");
			controller.mainView.init();
			log.warn("mainView inited");
			controller.urlSchemaHandler.init();
			log.warn("urlSchemaHandler inited");
			
			ParentalControlModel parentalControlModel = controller.parentControlManager
					.loadSettings();
			log.warn("parentControlManager loaded");
			controller.model.setParentalControlModel(parentalControlModel);
			if (controller.propertiesStorage.getProperty(ClientPropertyEnum.DOWNLOADS_FOLDER) != null
					|| controller.mainView.choosingFolder()) {
				controller.startApplication();
				log.warn("startApplication started");
			} else {
				controller.downloadFolderInit();	
				log.warn("downloadFolderInit inited");
			}
			
			controller.removeOldLib();
			log.warn("removeOldLib removed");
			
		} catch (Exception ex) {
			log.error("Unable to initialize client", ex);
		}
	}

	private static final Object run_aroundBody1$advice(Controller controller,
			JoinPoint thisJoinPoint,
			TransactionAspect aspectInstance,
			final ProceedingJoinPoint joinPoint) {
		DataSourceTransactionManager tm = AplicationContextHolder
				.getBean(DataSourceTransactionManager.class);
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition(
				0);
		TransactionStatus transaction = tm
				.getTransaction(transactionDefinition);
		boolean newTransaction = transaction.isNewTransaction();
		if (newTransaction) {
			System.out.println("Begin transaction");
		}
		try {
			run_aroundBody0(controller, joinPoint);
			Object res = null;
			if (newTransaction) {
				System.out.println("Commit transaction");
				tm.commit(transaction);
			}
			return res;
		} catch (Throwable t) {
			if (newTransaction) {
				System.out.println("Rollback transaction");
				tm.rollback(transaction);
			}
			throw t;
		}
	}

	private static final void run_aroundBody2(Controller controller,
			JoinPoint joinPoint) {
		run_aroundBody1$advice(controller, joinPoint, TransactionAspect
				.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}

	private static final Object run_aroundBody3$advice(Controller controller,
			JoinPoint thisJoinPoint,
			LogTestAspect aspectInstance, ProceedingJoinPoint joinPoint) {
		System.out.println("AspectJ Annotation works perfectly !!!!!!! ");
		run_aroundBody2(controller, joinPoint);
		return null;
	}

	// -------------------onLoginSuccess-----------------------------
	private static final void onLoginSuccess_aroundBody4(Controller controller,
			DtoLogin dto, JoinPoint joinPoint) {

		controller.keepAliveController.setSessionId(dto.getUserSessionId());
		controller.model.setLogin(controller.dtoObjectFactory.createBean(dto));
		controller.model.setWaitingLogin(true);
		controller.model.fireChanged();
		controller.updateCurrentContentInfo();

		controller.onAuthEventComplited();

		controller.requestServerMessages(MessageTypeEnum.FOR_ALL_USERS);
		
		//Request subscriptions
		Long subscriptionId = dto.getTopSubscriptionId();
		controller.saveTopSubscriptionId(subscriptionId);
		controller.requestSubscriptions();
	}

	private static final Object onLoginSuccess_aroundBody5$advice(
			Controller controller, DtoLogin dto,
			JoinPoint thisJoinPoint,
			TransactionAspect aspectInstance, ProceedingJoinPoint joinPoint) {
		DataSourceTransactionManager tm = AplicationContextHolder
				.getBean(DataSourceTransactionManager.class);
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition(
				0);
		TransactionStatus transaction = tm
				.getTransaction(transactionDefinition);
		boolean newTransaction = transaction.isNewTransaction();
		if (newTransaction) {
			System.out.println("Begin transaction");
		}
		try {
			onLoginSuccess_aroundBody4(controller, dto, joinPoint);
			Object res = null;
			if (newTransaction) {
				System.out.println("Commit transaction");
				tm.commit(transaction);
			}
			return res;
		} catch (Throwable t) {
			if (newTransaction) {
				System.out.println("Rollback transaction");
				tm.rollback(transaction);
			}
			throw t;
		}
	}

}
