package tv.tz.client;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import tv.tz.boot.InstanceManager;
import tv.tz.catalog.content.dto.DtoComments;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoContentStreamerRequest;
import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.catalog.model.registration.DtoProfile;
import tv.tz.catalog.model.stream.StreamParametrsEnum;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.client.anthology.ClientAnthologyFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.CommentsModelChangedEvent;
import tv.tz.client.event.FindListAnthologyEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.catalog.AbstractItemGrouper;
import tv.tz.client.view.catalog.ItemGrouper;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoExternalData;

/**
 * Singleton client controller whose inner CommandController classes handle server responses, one
 * per command name returned by getName.
 */
@Named
@Singleton
public class Controller extends AbstractController implements Runnable,
		InstanceManager.InstanceListener {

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
	private ClientAnthologyFactory anthologyFactory;

	@Inject
	private ClientAnthologyModel anthologyModel;

	@Inject
	private DownloadsController downloadsController;

	@Inject
	private DownloadsModel downloadsModel;

	@Inject
	private TorrentDataStorage torrentStorage;

	private DownloadInfo downloadInfo;

	@Inject
	private UserProfileController userProfileController;

	@Inject
	private ClientDataDownloadWorker  dataDownloadWorker;


	/**
	 * Handles the server's reply to session creation. With status "ok", a non-empty String value
	 * is treated as an error text rather than a success.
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
			// Only an "ok" status with no String value, or an empty one, goes on to
			// onSessionRegister.
			if ("ok".equals(message.getResponseStatus())) {
				if (message.getCommandValue() instanceof String
						&& !((String) message.getCommandValue()).isEmpty()) {
					final String commandValue = (String) message.getCommandValue();
					// The client handler is stopped before the dialog is shown, so the error does
					// not leave a half-open session running.
					clientHandler.stop();
					// The isShowedConnectedProblem flag limits the connection dialog to one
					// showing until something resets the flag.
					if (!model.getOnlineCatalog().isShowedConnectedProblem()){
						mainView.showInformationDialog(
								"Ошибка подключения",
								commandValue);
						model.getOnlineCatalog().setShowedConnectedProblem(true);
					}

				} else
					onSessionRegister();
			} else {
				// A non-"ok" reply shows a dialog only when its value is a String; other values
				// are dropped without a message.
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

	public class AddScreenShootCommand implements CommandController {

		@Override
		public String getName() {
			return "ADD_CONTENT_SCREENSHOOT";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();

			if (message.getCommandValue() instanceof DtoContentScreenshots) {
				DtoContentScreenshots dto = (DtoContentScreenshots) message.getCommandValue();
				// The item id is read from the converted bean, not from the incoming DTO.
				final ContentScreenshots bean = dtoObjectFactory.createBean(dto);

				final long itemId = bean.getItemId();

				// The bean is added to the in-memory storage and then saved, both under the same
				// item id.
				clientMemoryStorage.addNewScreenshoots(itemId, bean);
				saveScreenshots(bean, itemId);

				log.info("ScreenShoot loading complite");

			} else
				log.warn(message.getCommandValue().toString());

			return null;
		}

	}

	public class GetContentDetailsCommand implements CommandController {

		@Override
		public String getName() {
			return "GET_CONTENT_DETAILS";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {
			return CommandController.RESPONSE_WONT_SEND;
		}

	}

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

				// The server result is split into one MiniAnthologyModel per anthology before it
				// is added to the IPTV catalog.
				final List<MiniAnthologyModel> res = middleModel.splitByAnthologyList();
				final ClientContentFilter contentFilter = iptvModel.getContentFilter();
				final int amount = contentResult.getAmount();
				contentFilter.setTotal(amount);
				final int offset = contentResult.getOffset();
				// The offset returned by the server says where this page goes in the list, so
				// pages that arrive out of order still land in place.
				iptvModel.addContent(offset, res);
				iptvModel.setCountAll(contentResult.getAllCount());
				// Category counts are kept only while the filter shows facets. Otherwise they are
				// set to null so stale counts are not displayed.
				if (iptvModel.getContentFilter().isShowFacets())
					iptvModel.setContentCountByCategory(contentResult.getFacests());
				else
					iptvModel.setContentCountByCategory(null);
			} else
				log.warn("Unexpected command value: " + message.getCommandValue());

			// The wait flag is cleared even when the value is unexpected, so the IPTV list does
			// not stay in a loading state.
			iptvModel.setWaitForContentList(false);
			return CommandController.RESPONSE_WONT_SEND;
		}

	}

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

				// With no anthology in the reply, only the wait flags are cleared. The
				// subscription, catalog and download updates below are skipped.
				if (serverMiniAnthologyModel.getAnthology() == null) {
					model.getOnlineCatalog().setWaitForContentDetails(null);
					model.getSubscriptionCatalog().setWaitForContentDetails(null);

					return null;
				}

				subscriptionCatalogController.loadSubscription(serverMiniAnthologyModel);

				final CatalogModel offlineCatalog = model.getOfflineCatalog();
				final MiniAnthologyModel offlineAnthology = offlineCatalog.getCurrentContentInfo();

				// Ids are compared with longValue because == on two Long objects compares
				// references.
				if (
						offlineAnthology != null
						&&
						offlineAnthology.getAnthologyId().longValue() == serverMiniAnthologyModel.getAnthologyId().longValue()
					) {
					// A missing rating or download count is shown as 0. A missing own rating stays
					// null.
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
					// Only shares the offline model already holds get the server status. Shares
					// that exist only on the server are not added.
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
						final List<Long> images = new ArrayList<>();
						for (ImageModel model : serverMiniAnthologyModel.getImages().values())
							images.add(model.getCatalogId());

						onlineCatalog.addContent(serverMiniAnthologyModel);
						// Pending image requests are cancelled first, so only images of the
						// anthology now on screen are fetched.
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

				// The download model is built only when a download is waiting for its share data
				// and no expanded model exists yet.
				if (downloadInfo != null && expandedModel == null){
					List<Item> shares = null;

					ItemGrouper groupingShares = new ItemGrouper(serverMiniAnthologyModel, new HashMap<>());
					/*----Группирую что бы сформировать модель скачивания---*/
					List<AbstractItemGrouper.ItemGroupElement> groups = groupingShares.getElements();
					// The first group whose item ids include the pending share id gives the set of
					// shares to download together.
					for (AbstractItemGrouper.ItemGroupElement itemGroupElement : groups){
						if (itemGroupElement.getItemsId().contains(downloadInfo.getShareId())) {
							shares = itemGroupElement.getItems();
							break;
						}
					}
					if (shares != null){
						final MiniAnthologyModel expandedAnthologyModel = anthologyModel.createMiniModel();

						// The new model keeps the server anthology id, and the group's shares are
						// copied into it one by one.
						expandedAnthologyModel.setAnthologyId(serverMiniAnthologyModel.getAnthologyId());

						for (final Item share : shares)
							serverMiniAnthologyModel.copy(share, expandedAnthologyModel);

						downloadsModel.setDownloadFileModel(expandedAnthologyModel);

						List<Long> sharesIds = new ArrayList<>();
						for (Item share : shares)
							if (downloadsModel.getDownloadInfoByShareId(share.getId()) == null)
								sharesIds.add(share.getId());

						// If every share in the group already has download info, stored torrents
						// are reloaded and resumed. Otherwise only the shares with no info are
						// expanded.
						if (sharesIds.isEmpty()){
							for (final Item share : shares){
								final String infohash = share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId()).getValue();
								downloadsModel.getDownloadFileModel().addTorrentBytes(share.getId() , torrentStorage.getTorrentByInfoHash(infohash));

								// Each share is queued in the wait model with a null entry before
								// befforResumeDownloading processes that model.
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

			// Both wait flags are cleared on every path that reaches this point, including an
			// unexpected value.
			model.getOnlineCatalog().setWaitForContentDetails(null);
			model.getSubscriptionCatalog().setWaitForContentDetails(null);

			return null;
		}

	}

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
				// Only this exact server text triggers the notice. Any other String, or any
				// non-String value, produces no response and no dialog.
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

			// null is returned only after the rating notice has been shown.
			return null;
		}

	}

	public class ChangeUserProfileCommand implements CommandController {

		@Override
		public String getName() {
			return "CHANGE_USER_PROFILE";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();
			final Object commandValue = message.getCommandValue();

			log.debug("RESPONSED CHANGE_USER_PROFILE {}", commandValue);

			// The value is cast without a check, so a value that is not a DtoProfile throws
			// ClassCastException here.
			final DtoProfile dto = (DtoProfile) commandValue;

			userProfileController.saveParams(dto);

			return null;
		}

	}

	public class AddNewShareCommand implements CommandController {

		@Override
		public String getName() {
			return "ADD_NEW_SHARE";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {
			createNewShare(userSessionContext);
			return null;
		}

	}


	public class AddOrUpdateSubscriptionCommand implements CommandController {

		@Override
		public String getName() {
			return "SUBSCRIPTION";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();

			// Only a "denied" status gives user feedback. Any other status is accepted without
			// changes here.
			if ("denied".equals(message.getResponseStatus()))
				FirstView
						.createMessageDialog(
								frameView,
								"Не удалось создать подписку",
								"Попробуйте через 5-10 минут");

			return null;
		}

	}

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

				// Only the first id is used to find the anthology to refresh, but the whole list
				// is passed to deleteSubscription.
				final Long subscriptionId = subscriptions.iterator().next();
				final Item subscription = anthologyModel.getItems().getById(subscriptionId);

				if (subscription == null) return null;

				final Item anthology = anthologyModel.getSubscribedAnthology(subscription);

				if (anthology == null) return null;

				final MiniAnthologyModel miniAnthologyModel = model.getOnlineCatalog().getCurrentContentInfo();

				// If the online catalog is showing the unsubscribed anthology, it is selected
				// again so the view shows the change.
				if (miniAnthologyModel != null && anthology.getId().longValue() == miniAnthologyModel.getAnthologyId().longValue())
					onlineCatalogController.onSelectContentInfo(miniAnthologyModel);

				// The subscription catalog is cleared before the deletion so it holds no stale
				// entries.
				model.getSubscriptionCatalog().clearContent();
				subscriptionCatalogController.deleteSubscription(subscriptions);
			}
			return null;
		}

	}

	public class GetCommentsCommand implements CommandController {

		@Override
		public String getName() {
			return "GET_CONTENT_COMMENTS";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoComments) {
				final DtoComments dtoComments = (DtoComments) message.getCommandValue();
				// The stored comments for this content are cleared first, so the new list replaces
				// the old one instead of adding to it.
				model.getCommentsStorage().clean(dtoComments.getContentId());
				model.getCommentsStorage().addComments(dtoObjectFactory.createBeanCommentsList(dtoComments.getCommentList()));
				eventDispatcher.fireEvent(new CommentsModelChangedEvent(model.getCommentsStorage()));
			}

			return CommandController.RESPONSE_WONT_SEND;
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


	public class CheckForUpdate implements CommandController{

		@Override
		public String getName() {
			return "UPDATE_CLIENT";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoUpdateDetails){
				final DtoUpdateDetails dto = (DtoUpdateDetails) message.getCommandValue();
				// A needed update is only logged. Nothing is downloaded or shown to the user.
				if (dto.isNeedToUpdate())
					log.debug("Installed old client version. Current version is {}!!!", dto.getStringVersion());
			}
			return CommandController.RESPONSE_WONT_SEND;
		}

	}

	public class GetContentExternalDataCommand implements CommandController {

		@Override
		public String getName() {
			return "GET_CONTENT_EXTERNAL_DATA";
		}

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {
			userSessionContext.getIncomingMessage();
			return null;
		}

	}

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

				// Controller.this is passed as the event source, not the inner command object.
				eventDispatcher.fireEvent(new FindListAnthologyEvent(Controller.this, createModel));
			}
			return null;
		}

	}

}
