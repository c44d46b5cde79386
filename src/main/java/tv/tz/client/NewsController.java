/*
 * Connects the client's main page to the catalog server. User events such as menu selection, tab
 * clicks, category choice, paging and recommended-type choice update the content filters in
 * NewsModel and RecommendedModel, then write request messages to the catalog session. Replies come
 * back later as commands registered under the controller name news. Each reply handler converts
 * the payload and stores it in a model. The two content handlers also clear the waiting flag that
 * the request methods set before sending. The news model's content filter is shared state, and two
 * listeners lock on it while they rebuild it.
 */
package tv.tz.client;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoNews;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentFilterDtoFactory;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.News;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.NewsCommandFactory;
import tv.tz.catalog.server.message.controller.AbstractMsgObjectController;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.client.anthology.ClientAnthologyFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.news.ClickMainPageItem;
import tv.tz.client.event.news.ContentSetSelectedEvent;
import tv.tz.client.event.news.NewsPagerClickEvent;
import tv.tz.client.event.news.RecommendedChooseContentType;
import tv.tz.client.event.news.RecommendedListClickEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.NewsModel;
import tv.tz.client.model.catalog.RecommendedModel;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.newspage.NewsButtons;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoExternalData;

/**
 * Singleton, so one set of listeners and one pair of filters serve the whole client.
 */
@Named
@Singleton
public class NewsController extends AbstractMsgObjectController {

	private static final Logger log = LoggerFactory.getLogger(NewsController.class);

	@Inject
	private EventDispatcher eventDispatcher;

	@Inject
	private MainView mainView;

	@Inject
	private Model model;

	@Inject
	private Controller controller;

	@Inject
	private NewsCommandFactory newsCommandFactory;

	@Inject
	private DtoObjectFactory dtoObjectFactory;

	@Inject
	private NewsModel newsModel;

	@Inject
	private RecommendedModel recommendedModel;

	@Inject
	private ContentFilterDtoFactory contentFilterFactory;

	@Inject
	private OnlineCatalogController onlineCatalogController;

	@Inject
	private AnthologyQualityService qualityService;

	@Inject
	private ClientAnthologyFactory anthologyFactory;

	@Inject
	private ClientAnthologyModel anthologyModel;

	/**
	 * Registers the four reply handlers with the base controller, under the name news.
	 */
	public NewsController() {
		super("news");
		addCommand(new GetContentListCommand());
		addCommand(new GetNewsCommand());
		addCommand(new GetInfoListCommand());
		addCommand(new GetRecommendetContent());
	}

	/**
	 * Runs after field injection, because the dispatcher and models are still null while the
	 * constructor runs.
	 */
	@PostConstruct
	private void registerListeners() {
		eventDispatcher.addListener(MainMenuSelectedEvent.class, new AppEventListener() {
			public void handleAppEvent(AppEvent appEvent) {
				final MainMenuSelectedEvent event = (MainMenuSelectedEvent) appEvent;
				// Only selecting the main page matters here. Nothing is requested while the
				// catalog is offline.
				if (MainMenuItem.MAIN_PAGE != event.getMainMenuItem()) {
					return;
				}

				if (!model.isCatalogOnline()) {
					return;
				}

				NewsButtons currentItem = mainView.getMainInfoPanel().getCurrentItem();
				if (currentItem != null) {

					// The recommended tab reloads its panel. The tops tab rebuilds the news filter
					// and requests its content list.
					if (NewsButtons.RECOMENDED == currentItem) {

						updateRecomendedPanel();

					} else if (NewsButtons.TOPS == currentItem) {

						final ContentFilter contentFilter = newsModel.getContentFilter();
						// Locks the shared filter so the content-set listener cannot change it
						// halfway through this rebuild. Being online is checked again inside the
						// lock because the connection may have changed while this handler waited
						// for it. A return inside this block leaves the whole handler, so the news
						// and info lists are not requested either.
						synchronized (contentFilter) {

							if (!model.isCatalogOnline()) {
								return;
							}

							// Sets the category to the first main-page item if it is unset or
							// unknown, or clears it if there are no items. A null id afterwards
							// means there is nothing to show.
							setDefaultCategory();

							final Long cusomeCategoryId = contentFilter.getCustomCategoryId();
							if (cusomeCategoryId == null) {
								return;
							}

							// The content type is taken from the chosen category, so the filter
							// sent to the server matches that category.
							final ContentTypeEnum contentType = anthologyModel.getContentType(cusomeCategoryId);
							contentFilter.setContentType(contentType);

							onlineCatalogController.setPrefferedQuality(contentFilter);

							final DtoContentFilter dto = contentFilterFactory.createDto(contentFilter);
							requestContentList(dto);
						}
					}
				}

				// Reached for every main-page selection while online, unless the tops branch
				// returned early.
				requestNewsList();

				requestInfoList();
			}
		});

		eventDispatcher.addListener(ClickMainPageItem.class, new AppEventListener() {

			public void handleAppEvent(AppEvent appEvent) {
				final ClickMainPageItem event = (ClickMainPageItem) appEvent;

				if (NewsButtons.RECOMENDED == event.getButton()) {
					updateRecomendedPanel();
				}

			}
		});

		eventDispatcher.addListener(ContentSetSelectedEvent.class, new AppEventListener() {
			public void handleAppEvent(AppEvent appEvent) {

				final ContentSetSelectedEvent event = (ContentSetSelectedEvent) appEvent;

				final ContentFilter contentFilter = newsModel.getContentFilter();
				// The filter is updated even while offline, so a later request uses the latest
				// selection. Only the message itself waits for the catalog to be online.
				synchronized (contentFilter) {

					final Long itemId = event.getCategoryItemId();

					contentFilter.setContentType(anthologyModel.getContentType(itemId));

					contentFilter.setCustomCategoryId(itemId);

					contentFilter.setLimit(event.getLimit());

					onlineCatalogController.setPrefferedQuality(contentFilter);

					final DtoContentFilter dto = contentFilterFactory.createDto(contentFilter);

					if (model.isCatalogOnline()) {
						requestContentList(dto);
					}
				}

			}
		});

		eventDispatcher.addListener(NewsPagerClickEvent.class, new AppEventListener() {
			public void handleAppEvent(AppEvent appEvent) {
				NewsPagerClickEvent event = (NewsPagerClickEvent) appEvent;

				// When next is true, the next-page offset is used, and a negative value is clamped
				// to 0. When next is false and count is nonzero, the offset stays and only the
				// page size changes to count. When next is false and count is zero, the
				// previous-page offset is clamped into 0..total. Example: total 30 and a previous
				// offset of -10 gives offset 0.
				final boolean next = event.isNext();
				final int count = event.getCount();
				int offset;

				final ContentFilter contentFilter = newsModel.getContentFilter();
				if (next) {
					offset = contentFilter.getNextPageOffset();
					if (offset < 0) {
						offset = 0;
					}
				} else {
					if (count != 0) {
						offset = contentFilter.getOffset();
						contentFilter.setLimit(count);
					} else {
						int total = contentFilter.getTotal();
						offset = contentFilter.getPrevPageOffset();
						if (offset > total) {
							offset = total;
						} else if (offset <= 0) {
							offset = 0;
						}
					}
				}

				contentFilter.setOffset(offset);
				final DtoContentFilter dto = contentFilterFactory.createDto(contentFilter);
				// No request goes out if the filter has no category, because requestContentList
				// checks for that.
				requestContentList(dto);
			}
		});
	}

	@PostConstruct
	private void registerRecommendedContents() {
		eventDispatcher.addListener(RecommendedListClickEvent.class, new AppEventListener() {
			public void handleAppEvent(AppEvent appEvent) {
				RecommendedListClickEvent event = (RecommendedListClickEvent) appEvent;

				final boolean next = event.isNext();
				final int count = event.getCount();
				int offset;

				// Uses the same offset arithmetic as the news pager, but on the recommended
				// filter, and sends no message. The model rebuilds its shown page from the offset,
				// over the items stored by the last recommended reply.
				final ContentFilter contentFilter = recommendedModel.getContentFilter();
				if (next) {
					offset = contentFilter.getNextPageOffset();
					if (offset < 0) {
						offset = 0;
					}
				} else {
					if (count != 0) {
						offset = contentFilter.getOffset();
						contentFilter.setLimit(count);
					} else {
						int total = contentFilter.getTotal();
						offset = contentFilter.getPrevPageOffset();
						if (offset > total) {
							offset = total;
						} else if (offset <= 0) {
							offset = 0;
						}
					}
				}

				contentFilter.setOffset(offset);
				recommendedModel.setContentDetailsList();
			}
		});

		eventDispatcher.addListener(RecommendedChooseContentType.class, new AppEventListener() {
			public void handleAppEvent(AppEvent appEvent) {
				RecommendedChooseContentType event = (RecommendedChooseContentType) appEvent;

				final ContentTypeEnum contentType = event.getContentType();

				// Stores the type and the view's page size, then requests content only if the
				// recommended tab is showing.
				recommendedModel.getContentFilter().setContentType(contentType);

				recommendedModel.getContentFilter().setLimit(mainView.getContentsViewLemit());

				requestRecomendedContent(contentType);
			}
		});
	}

	/**
	 * Parse request for general catalog list
	 */
	public class GetContentListCommand implements CommandController {

		/**
		 * Handles a content-list reply. The filter's total is set to the result amount, and the
		 * external data is split into per-anthology groups for the main page.
		 */
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {

			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoSearchResult) {
				final DtoSearchResult contentResult = (DtoSearchResult) message.getCommandValue();

				final ContentFilter contentFilter = newsModel.getContentFilter();
				contentFilter.setTotal(contentResult.getAmount());
				DtoExternalData dtoExternalData = contentResult.getDtoExternalData();

				MiniAnthologyModel middleModel = anthologyFactory.createModel(dtoExternalData);

				final List<MiniAnthologyModel> res = middleModel.splitByAnthologyListForMainPage();

				newsModel.setContentDetailsList(res);
			}

			// Runs for any payload, so the view stops showing a wait state even when the reply
			// carried no search result.
			newsModel.setWaitingContent(false);
			newsModel.fireChangedContent();

			return RESPONSE_WONT_SEND;
		}

		public String getName() {
			return "GET_CONTENT_LIST";
		}
	}

	/**
	 * Parse request for News
	 */
	public class GetNewsCommand implements CommandController {

		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {

			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof List) {

				@SuppressWarnings("unchecked")
				final List<DtoNews> list = (List<DtoNews>) message.getCommandValue();

				final List<News> newsList = new LinkedList<>();

				for (final DtoNews dto : list) {
					newsList.add(dtoObjectFactory.createBean(dto));
				}

				// Orders newest first, and a missing date counts as 0, so undated news sorts last.
				// Equal dates are ordered by id, highest first, so ids must not be null. Example:
				// (date 5, id 1), (null, id 3), (5, id 2) sorts to (5, 2), (5, 1), (null, 3).
				Collections.sort(newsList, new Comparator<News>() {

					public int compare(News o1, News o2) {

						Long date1 = o1.getDate() == null ? 0L : o1.getDate();
						Long date2 = o2.getDate() == null ? 0L : o2.getDate();

						if (!date1.equals(date2)) {
							return date1 > date2 ? -1 : 1;
						}

						Long id1 = o1.getId();
						Long id2 = o2.getId();

						if (!id1.equals(id2)) {
							return id1 > id2 ? -1 : 1;
						}

						return 0;
					}

				});
				newsModel.setNewsList(newsList);

			}

			return RESPONSE_WONT_SEND;
		}

		public String getName() {
			return "GET_NEWS";
		}
	}

	/**
	 * Parse request for Info block for categories
	 */
	public class GetInfoListCommand implements CommandController {

		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof List) {

				@SuppressWarnings("unchecked")
				List<DtoNews> list = (List<DtoNews>) message.getCommandValue();

				// Sorts the incoming list in place by id, highest first. Example: ids 3, 7, 5
				// become 7, 5, 3. Beans are created afterwards, so the info list keeps that order.
				Collections.sort(list, new Comparator<DtoNews>() {

					public int compare(DtoNews o1, DtoNews o2) {
						Long id1 = o1.getId();
						Long id2 = o2.getId();

						if (!id1.equals(id2)) {
							return id1 > id2 ? -1 : 1;
						}

						return 0;
					}

				});

				final List<News> infoList = new LinkedList<>();

				for (final DtoNews dto : list) {
					infoList.add(dtoObjectFactory.createBean(dto));
				}

				newsModel.setInfoList(infoList);
			}
			return RESPONSE_WONT_SEND;
		}

		public String getName() {
			return "GET_INFO_LIST";
		}
	}

	/**
	 * Parse request of recommended content
	 */
	public class GetRecommendetContent implements CommandController {

		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			final Message message = userSessionContext.getIncomingMessage();

			if (message.getCommandValue() instanceof DtoExternalData) {

				DtoExternalData anthologyPack = (DtoExternalData) message.getCommandValue();

				// The received groups replace the recommended page. The offset is reset to 0 and
				// the total becomes the number of groups, so local paging starts from the first
				// page.
				MiniAnthologyModel middleModel = anthologyFactory.createModel(anthologyPack);

				final List<MiniAnthologyModel> res = middleModel.splitByAnthologyListForMainPage();

				final ContentFilter contentFilter = recommendedModel.getContentFilter();
				contentFilter.setOffset(0);
				contentFilter.setTotal(res.size());

				recommendedModel.setContentDetailsMap(res);
			}

			// Cleared whatever the payload, so a failed or empty reply does not leave the panel
			// waiting.
			recommendedModel.setWaitingContent(false);

			return RESPONSE_WONT_SEND;
		}

		public String getName() {
			return "GET_RECOMMENDED_CONTENT";
		}
	}

	/**
	 * Without a category there is nothing to ask for, so the call is dropped silently. The waiting
	 * flag is set and announced before the write, so the view can show loading until the reply
	 * handler clears it.
	 */
	public void requestContentList(DtoContentFilter dtoFilter) {
		if (newsModel.getContentFilter().getCustomCategoryId() == null) {
			return;
		}
		newsModel.setWaitingContent(true);
		newsModel.fireChangedContent();

		model.getCatalogSession().writeMessage(newsCommandFactory.createGetContentListCommand(dtoFilter));
	}

	public void requestNewsList() {
		model.getCatalogSession().writeMessage(newsCommandFactory.createGetNewsCommand());
	}

	public void requestInfoList() {
		model.getCatalogSession().writeMessage(newsCommandFactory.createGetInfoListCommand());
	}

	/**
	 * Sends only when online, with a type, and while the recommended tab is the current item.
	 * Otherwise the call does nothing.
	 */
	public void requestRecomendedContent(ContentTypeEnum contentType) {

		if (model.isCatalogOnline() && contentType != null) {

			if (mainView.getMainInfoPanel().getCurrentItem() == NewsButtons.RECOMENDED) {

				final DtoContentFilter dtoContentFilter = createRecomendationContentFilter(contentType);

				recommendedModel.setWaitingContent(true);
				model.getCatalogSession().writeMessage(newsCommandFactory.createGetRecommendedContentCommand(dtoContentFilter));

				recommendedModel.fireChanged();
			}
		}
	}

	private void updateRecomendedPanel() {
		ContentTypeEnum contentType = recommendedModel.getContentFilter().getContentType();
		// No type chosen yet means MOVIES is used.
		contentType = contentType == null ? ContentTypeEnum.MOVIES : contentType;
		requestRecomendedContent(contentType);
	}

	private DtoContentFilter createRecomendationContentFilter(ContentTypeEnum contentType) {
		// Builds a fresh filter holding only the content type, rather than using the recommended
		// model's filter, so its offset and limit are not sent.
		final ContentFilter contentFilter = new ContentFilter();
		contentFilter.setContentType(contentType);
		final AbstractInfoField any = (AbstractInfoField) model.getQualityMap().getAny(contentType);
		return contentFilterFactory.createDto(contentFilter);
	}

	/**
	 * After connecting, the category list is refreshed first. Main-page content is then requested
	 * when the main page is showing or when no menu item has been selected yet.
	 */
	public void onCatalogConnect() {
		modelChanged();
		if (MainMenuItem.MAIN_PAGE == model.getCurrentMenuItem()) {
			requestContent();
		} else if (model.getCurrentMenuItem() == null) {
			requestContent();
		}
	}

	private void requestContent() {
		// Must run before the request, or a missing category would make requestContentList drop
		// it.
		setDefaultCategory();

		final ContentFilter contentFilter = newsModel.getContentFilter();

		requestContentList(contentFilterFactory.createDto(contentFilter));

		requestNewsList();

		requestInfoList();
	}

	public void modelChanged() {
		setDefaultCategory();
		newsModel.fireChangedCategory();
	}

	/**
	 * Keeps the news filter's category valid. With no main-page items, the category is cleared and
	 * the shown list is emptied. An unset or unknown id becomes the first item's id. Example:
	 * items 12 and 40 with a filter id of 99 that is not found gives 12. A known id is left as it
	 * is.
	 */
	private void setDefaultCategory() {
		final ContentFilter contentFilter = newsModel.getContentFilter();

		final List<Item> mainPageCategoryItems = anthologyModel.getMainPageCategoryItems();

		if (mainPageCategoryItems.isEmpty()) {

			contentFilter.setCustomCategoryId(null);

			newsModel.getContentDetailsList().clear();
			newsModel.fireChangedContent();

			return;
		}

		final Long cusomeCategoryId = contentFilter.getCustomCategoryId();

		final Long firstCategory = mainPageCategoryItems.iterator().next().getId();

		if (cusomeCategoryId == null) {

			contentFilter.setCustomCategoryId(firstCategory);

			return;
		}

		final Item selectedItem = anthologyModel.getItems().getById(cusomeCategoryId);
		if (selectedItem == null) {
			contentFilter.setCustomCategoryId(firstCategory);
			return;
		}

		if (contentFilter.getCustomCategoryId() == null) {
			newsModel.getContentDetailsList().clear();
			newsModel.fireChangedContent();
		}
	}
}
