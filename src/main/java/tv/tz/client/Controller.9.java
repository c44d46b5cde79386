package tv.tz.client;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import tv.tz.boot.InstanceManager;
import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.user.messages.DtoMessageModel;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.version.DtoUpdateClientVersion;
import tv.tz.catalog.model.voting.DtoVoting;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.anthology.ClientAnthologyFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.GetUserStatisticsEvent;
import tv.tz.client.event.MainMenuClickEvent;
import tv.tz.client.event.VotingsListChangedEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.VotingModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.modelstorage.helper.NotificationPropertyHelper;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.newspage.NewsButtons;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoExternalData;

/**
 * Single shared instance holding the server command handlers below. Each inner class handles the
 * command whose key its getName returns, and that key must match the incoming command name
 * exactly, spelling included.
 */
@Named
@Singleton  
public class Controller extends AbstractController implements Runnable, InstanceManager.InstanceListener {
		
    @Inject
    private MainView mainView;    

    @Inject
    private Model model;
    
    @Inject
	private ClientMemoryStorage clientMemoryStorage; 
    
    @Inject
	private OnlineCatalogController onlineCatalogController;    
    
    @Inject
	private SubscriptionCatalogController subscriptionCatalogController;
    
    @Inject
    private MainView frameView;  
    
    @Inject
    private MessageController messageController;
    
    @Inject
    private ClientAnthologyFactory anthologyFactory;    

    @Inject
    private ClientAnthologyModel anthologyModel;

    @Inject
    private SubscriptionBuilder subscriptionBuilder;

    public class RegisterClient implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();            
            if (message.getCommandValue() instanceof Long) {
                // The client id arrives as a Long and is stored as text. The version is stored
                // right after, so both are in storage before onSessionRegister runs. Any other
                // value type leaves registration untouched.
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
    
    public class PingCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            log.debug("ping is ok");
            return RESPONSE_WONT_SEND;
        }

        @Override
        public String getName() {
            return "Ping";
        }
    }

    public class UpdateVersion implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            if(message.getResponseStatus().equals("error")){
            	// This matches the exact server error text, so any change to that wording stops
            	// the re-registration and only the debug log remains.
            	if(message.getCommandValue().equals("Cann't update client session: client id not exist in DB")){
            		registerClient();
            	}else{
            		log.debug("Exception updating client version: {}", message.getCommandValue());
            	}
            } else if (message.getCommandValue() instanceof DtoUpdateClientVersion) {
                DtoUpdateClientVersion dto = (DtoUpdateClientVersion) message.getCommandValue();
                propertiesStorage.setProperty(ClientPropertyEnum.CLIENT_VERSION, String.valueOf(dto.getClientVersion()));
                // A fresh session DTO is built from the local client info but carries the id the
                // server sent back, not the stored one.
                DtoClientInfo dtoClientInfo = clientInfoFactory.createDto(clientInfo); 
                dtoClientInfo.setId(dto.getClientId());
                sendCreateClientSession(dtoClientInfo);
            }
            return RESPONSE_WONT_SEND;
        }

        @Override
        public String getName() {
            return "UPDATE_CLIENT_VERSION";
        }
    }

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
				// A result whose category no longer matches the current filter is dropped, for
				// example a late answer to an earlier request. This early return also skips the
				// reset of the waiting flag and the change event below.
				if (catalogModel.getContentFilter().getCustomCategoryId().longValue() != contentResult.getCategoryId().longValue()) {
					return null;
				}

				catalogModel.setCountAll(contentResult.getAllCount());

				// Facet counts are kept only while the filter asks for them. Passing null clears
				// counts left from an earlier search.
				if (catalogModel.getContentFilter().isShowFacets()) {
					catalogModel.setContentCountByCategory(facests);
				} else {
					catalogModel.setContentCountByCategory(null);
				}

				onlineCatalogController.processContent(contentResult.getOffset(), contentResult.getAmount(), res,contentResult.getContentId());
			} else {
				log.warn(new StringBuilder("Unexpected command value: ").append(message.getCommandValue()).toString());
			}
            // This runs for both matching and unexpected values, so the catalog stops waiting even
            // when the payload is not a search result.
            model.getOnlineCatalog().setWaitForContentList(false);
            model.getOnlineCatalog().fireChanged();
            return RESPONSE_WONT_SEND;
        }

        @Override
        public String getName() {
			return "SEARCH_ANTHOLOGY";
		}
	}
    
    public class GetServerMessageCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			if (commandValue instanceof List) {
				List<DtoMessageModel> dtoList = (List<DtoMessageModel>)commandValue;
				// The counter grows by the whole batch size before any message is added. An empty
				// list adds zero.
				messageController.updateCountMessages(dtoList.size());
				for (DtoMessageModel dto : dtoList) {
					MessageModel messageModel = dtoObjectFactory.createBean(dto);
					// The local id is cleared, while the server id is kept as the external id.
					// Every incoming message starts unread.
					messageModel.setId(null);
					messageModel.setExternalId(dto.getId());
					messageModel.setRead(false);					
					messageController.addMessage(messageModel);
				}
				MainMenuItem currentMenuItem = model.getCurrentMenuItem();
				// The visible list is refreshed only while the letters section is open.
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

    public class GetVotingsCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof List) {
				List<DtoVoting> list = (List<DtoVoting>) message.getCommandValue();
				List<VotingModel> listVotings = new LinkedList<VotingModel>();
				boolean needShowVotings = false;
				// One timestamp serves both the loop and the comparator, so all votings are judged
				// against the same moment.
				final long currentTime = System.currentTimeMillis();
				for (DtoVoting dto : list) {
					VotingModel votingModel = new VotingModel(
							dtoObjectFactory.createBean(dto));
					List<Integer> chosenAnswers = dto.getChosenAnswers();
					// Votings are opened automatically only if at least one is unanswered and
					// still running, that is, its finishing time is later than now. A voting with
					// no finishing time never triggers this.
					if ((chosenAnswers == null || chosenAnswers.isEmpty())
							&& votingModel.getFinishigTime() != null
							&& votingModel.getFinishigTime() > currentTime)
						needShowVotings = true;
					votingModel.setOwnAnswers(chosenAnswers);
					listVotings.add(votingModel);
				}
				// Finished votings go to the end, and among running ones those without an own
				// answer come first. All other pairs compare equal, and because Collections.sort
				// is stable they keep the server order.
				Collections.sort(listVotings, new Comparator<VotingModel>() {

					@Override
					public int compare(VotingModel o1, VotingModel o2) {
						if (currentTime >= o1.getFinishigTime())
							return 1;
						if (currentTime >= o2.getFinishigTime())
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
				// Opening happens only on the first load, while the list is still null, and not
				// when the votings tab of the main page is already shown. Later loads only notify
				// listeners.
				if (model.getVotingsList() == null) {
					if (needShowVotings) {
						if (!(MainMenuItem.MAIN_PAGE == model
								.getCurrentMenuItem() && NewsButtons.VOTINGS == mainView
								.getMainInfoPanel().getCurrentItem())) {
							openVotings = true;
						}
					}
				}
				// The list is stored before either event fires, so listeners see the new votings.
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

	public class GetSubscriptionCommand implements CommandController {

		@SuppressWarnings("unchecked")
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			if (commandValue instanceof DtoExternalData) {
				DtoExternalData ed = (DtoExternalData) message.getCommandValue();
				// All handling runs under the subscription controller's lock, so subscription
				// messages handled here do not interleave with each other on the shared anthology
				// model.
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
					// A subscription already known locally is ignored if it was deleted or if it
					// is a new-hit subscription, so a new hit is shown at most once.
					if (localSubscription != null
							&& (anthologyModel.isItemDeleted(localSubscription) || subscriptionModel.isNewHitSubscription())) {
						return null;
					}
					if (localSubscription == null) {
						// Only for a subscription not seen before are older matching subscriptions
						// of this anthology removed first.
						subscriptionCatalogController.removeSameOldSubscriptions(anthology, subscription);
					}
					if (subscriptionModel.isNewHitSubscription() && localSubscription == null) {
						// New-hit path. Each check below returns without storing anything in these
						// cases: new-hit notifications are off, the content type is not enabled,
						// the id is not newer than the saved hit id or the first held new-hit
						// subscription, the anthology already has subscriptions, or no approved
						// share is preferred.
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
						List<Item> subscriptionsByAnthology = (List<Item>) anthologyModel.getSubscriptionsByAnthology(anthology);
						if (!subscriptionsByAnthology.isEmpty()) {
							return null;
						} else {
							Collection<Item> shares = subscriptionModel.getShares();
							boolean preffered = false;
							for (Item share : shares) {
								// Shares with no status, or with a status other than APPROVED
								// (compared by ordinal), are skipped. One preferred approved share
								// is enough.
								if (share.getStatusId() == null || share.getStatusId().intValue() != ContentStatusEnum.APPROVED.ordinal()) {
									continue;
								}
								preffered |= isPreferredContent(subscriptionModel, share);
							}
							if (!preffered) {
								return null;
							}
							ItemProperty filterProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId());
							// A filter built from the content type is added only when the
							// subscription has none. An existing filter is kept.
							if (filterProperty == null) {
								String filter = subscriptionBuilder.buildFilterValue(contentType);
								filterProperty = new ItemProperty(subscription, ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId(), filter);
								subscription.addProperty(filterProperty);
							}
						}
						// The notification window is shown before the subscription is stored in
						// memory.
						showAnthologyNotificationWindow(subscriptionModel, true);
						clientMemoryStorage.addSubscription(subscriptionModel);
					} else {
						subscriptionCatalogController.processNewSubscribedContent(subscriptionModel, subscription, localSubscription);
						clientMemoryStorage.addSubscription(subscriptionModel);
					}
					Long anthologyId = subscriptionModel.getAnthologyId();
					// If this anthology is open in the online or the subscription catalog, its
					// subscription view is reloaded. Both catalogs fire a change event either way.
					MiniAnthologyModel currentMiniAnthologyModel = model.getOnlineCatalog().getCurrentContentInfo();
					if (currentMiniAnthologyModel != null && anthologyId.intValue() == currentMiniAnthologyModel.getAnthologyId().longValue()) {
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

	public class UpdateHitSubscriptionIdCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			// A null value is ignored without logging. Any other non-Long value is only logged.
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

	public class MailSubcsriptionCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			if (commandValue instanceof Boolean) {
				model.setMailSubscription((Boolean) commandValue);
				model.fireChanged();
			}
			return null;
		}
		
		@Override
		public String getName() {
			return "UPDATE_MAIL_SUBSCRIPTION";
		}
	}

	public class RestoreParentControlPincodeCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			// Default notice text, used when the server sends no string of its own.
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

	public class SendTorrentStatistic implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			if (userSessionContext.getIncomingMessage().getCommandValue() instanceof Long) {
				Long extractionTime = (Long) userSessionContext.getIncomingMessage().getCommandValue();
				// This only logs the time. Nothing is removed here.
				log.info(new StringBuilder("Torrent statistic sended to server, remove it from ").append(extractionTime).toString());
			}
			return null;
		}

		@Override
		public String getName() {
			return "UPDATE_TORRENT_TRAFFIC_STAT";
		}
	}
	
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
