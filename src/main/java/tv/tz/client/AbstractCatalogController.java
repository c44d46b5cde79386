/*
 * Turns catalog UI events into changes on a shared ClientContentFilter and CatalogModel, and also
 * moves downloaded content between folders while reporting progress. init stores the CatalogModel
 * and registers one listener per event class on the EventDispatcher. Each listener hands off to a
 * protected handler, so subclasses can override a single reaction. Handlers also rely on the
 * injected anthology, download and quality services, and on the abstract hooks requestContent,
 * isCatalogPageOpen and isAvailableCategory. Much of the logic derives state: the content button
 * set from a download's state, default categories from category weights and properties, and
 * Lucene-style query strings from extended-search fields.
 */
package tv.tz.client;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.AbstractTypeInterface;
import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.content.model.ContentButtonSet;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.subscriptions.SubscriptionHelper;
import tv.tz.catalog.model.SortContentEnum;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AdsRequestEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.ClickArrowKeyEvent;
import tv.tz.client.event.DownloadedSizeNotNull;
import tv.tz.client.event.DownloadsModelChanged;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MoveCollectionUpdateEvent;
import tv.tz.client.event.OpenSubscriptionDialogEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventListener;
import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.event.catalog.CategorySelectEvent;
import tv.tz.client.event.catalog.ClickQualityFilterEvent;
import tv.tz.client.event.catalog.ContentTypeSelectEvent;
import tv.tz.client.event.catalog.EventClickContentList;
import tv.tz.client.event.catalog.EventSearch;
import tv.tz.client.event.catalog.EventSetFilterValue;
import tv.tz.client.event.catalog.ExtendedSearchEvent;
import tv.tz.client.event.catalog.JumpToAnthologyEvent;
import tv.tz.client.event.catalog.MyContentSelectEvent;
import tv.tz.client.event.catalog.SelectenContentChangedEvent;
import tv.tz.client.event.catalog.SortContentListEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadInfoGroup;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.TorrentState;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.view.MainMenuItem;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

public abstract class AbstractCatalogController {

    protected static final Logger log = LoggerFactory.getLogger(AbstractCatalogController.class);

    @Inject
    protected EventDispatcher eventDispatcher;

    @Inject
    protected Controller controller;

    /**
     * Not injected: init sets it, and every handler and helper below reads it, so it stays null
     * until init has run.
     */
    protected CatalogModel catalogModel;

    @Inject
    private TorrentClient torrentClient;

    @Inject
    private MessageController messageController;

    @Inject
    protected TorrentDataStorage torrentDataDao;

    @Inject
    private ClientPropertiesStorage propertiesStorage;

    @Inject
    protected Model model;

    @Inject
    private AnthologyQualityService qualityService;

    @Inject
    protected ClientAnthologyModel anthologyModel;

    @Inject
    protected TypeModel typeModel;

    @Inject
    protected DownloadsController downloadsController;

    @Inject
    protected DownloadsModel downloadsModel;

    @Inject
    private ClientTimer clientTimer;

    @Inject
    protected MainView mainView;

    @Inject
    private SubscriptionBuilder subscriptionBuilder;

    /**
     * Must be called before any catalog event is dispatched, because the listeners and helpers
     * read the catalogModel field that is set here. Listener registration happens on every call.
     */
    public void init(CatalogModel catalogModel) {
        this.catalogModel = catalogModel;
        registerCatalogListeners(catalogModel);

    }

    /**
     * Every anonymous listener casts the incoming event to the class it was registered for. A
     * listener therefore depends on the dispatcher delivering only that class, or the cast fails.
     */
    public void registerCatalogListeners(final CatalogModel catalogModel) {
        eventDispatcher.addListener(CategorySelectEvent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                CategorySelectEvent categorySelectEvent = (CategorySelectEvent) catalogEvent;
                onSelectCategory(categorySelectEvent.getCategoryItemId());
            }
        });

        eventDispatcher.addListener(ContentTypeSelectEvent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                ContentTypeSelectEvent selectEvent = (ContentTypeSelectEvent) catalogEvent;
                ContentTypeEnum contentType = selectEvent.getContentType();
                // When the clicked type has the same name as the filter's current type, the event
                // is dropped, so reselecting the active type keeps the current category, queries
                // and quality settings.
                if (onDubleClick(contentType)) {
                    return;
                }
                processContentTypeSelectEvent(catalogModel, contentType);
            }
        });

        eventDispatcher.addListener(EventClickContentList.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                EventClickContentList event = (EventClickContentList) catalogEvent;
                MiniAnthologyModel contentInfo = event.getContentInfo();
                // The list offset is stored before the selection is made, so arrow-key navigation
                // in proceesArrowButton starts from the row that was clicked.
                catalogModel.setCurrentContentOffset(event.getOffset());
                onSelectContentInfo(contentInfo);
            }
        });

        eventDispatcher.addListener(EventSearch.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                EventSearch event = (EventSearch) catalogEvent;
                ClientContentFilter contentFilter = catalogModel.getContentFilter();
                contentFilter.setQualityFilter(true);
                String searchString = event.getSearch();
                int stringLength = searchString.length();
                // Searches of one or two characters only restore the quality filter and run no
                // query. Empty input and input of three or more characters go to onSearch: "ab" is
                // skipped, while "" and "abc" both reach onSearch.
                if (stringLength < 3 && stringLength != 0) {
                    restoreQualityFilter(true);
                } else {
                    restoreQualityFilter(false);
                    onSearch(searchString);
                }
            }
        });

        eventDispatcher.addListener(EventContentFilterChanged.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                onChangeFilter();
            }

        });

        eventDispatcher.addListener(CatalogOpenContent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                CatalogOpenContent event = (CatalogOpenContent) catalogEvent;
                MainMenuItem mainMenuItem = event.getMainMenuItem();
                MiniAnthologyModel miniAnthologyModel = event.getMiniAnthologyModel();
                // A MiniAnthologyModel takes precedence. The Item branch runs only when the event
                // carries no mini model, and when both are null nothing happens.
                if (miniAnthologyModel != null) {
                    onOpenContent(mainMenuItem, miniAnthologyModel);
                    return;
                }
                Item item = event.getItem();
                if (item != null) {
                    catalogModel.getContentFilter().clearFilters();
                    ItemProperty contentTypeProperty = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
                    // The integer CONTENT_TYPE property is used as an ordinal into
                    // ContentTypeEnum.values(). A missing property or an out-of-range value throws
                    // instead of opening anything.
                    ContentTypeEnum contentType = ContentTypeEnum.values()[contentTypeProperty.getIntegerValue()];
                    onOpenContent(mainMenuItem, contentType, item);
                    // The filters were cleared above and rebuilt by onOpenContent, so one
                    // onFilterChange here reports the finished state. The mini-model branch does
                    // not make this call.
                    catalogModel.getContentFilter().onFilterChange();

                }
            }
        });

        eventDispatcher.addListener(DownloadsModelChanged.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                // Any change in the downloads model rechecks the buttons for the content currently
                // shown, since its download may be the one that changed.
                setStreamButtonState();
            }
        });

        eventDispatcher.addListener(EventSetFilterValue.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                // Choosing a filter value turns the quality filter off and drops both the plain
                // and the Lucene search query.
                ClientContentFilter contentFilter = catalogModel.getContentFilter();
                contentFilter.setQualityFilter(false);
                contentFilter.setSearchQuery(null);
                contentFilter.setLuceneSearchQuery("");

            }

        });
        eventDispatcher.addListener(ClickQualityFilterEvent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                preferredFilterChanged(catalogModel, catalogEvent);
            }

        });

        eventDispatcher.addListener(ExtendedSearchEvent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                ExtendedSearchEvent selectEvent = (ExtendedSearchEvent) catalogEvent;
                List<AbstractInfoField> filters = selectEvent.getFilters();
                ClientContentFilter contentFilter = catalogModel.getContentFilter();
                // close decides the mode. A closing search turns the quality filter back on, turns
                // wide search off and reapplies preferred quality. An open search does the
                // opposite and keeps the quality filter off.
                boolean close = selectEvent.isClose();
                contentFilter.setQualityFilter(close);
                contentFilter.setWideSearch(!close);
                contentFilter.setSearchQuery(null, false);
                if (close) {
                    restoreQualityFilter(false);
                }
                // The query is rebuilt from the event's full field list and replaces the previous
                // Lucene query rather than adding to it. The handler then calls fireChanged and
                // onFilterChange itself.
                String luceneSearchQuery = buildExtendedSearchQuery(filters, contentFilter.getContentType().ordinal());
                contentFilter.setLuceneSearchQuery(luceneSearchQuery, false);
                catalogModel.fireChanged();
                contentFilter.onFilterChange();
            }
        });

        eventDispatcher.addListener(MyContentSelectEvent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                onSearchMyContent(catalogModel);
            }

        });

        eventDispatcher.addListener(SortContentListEvent.class, new CatalogEventListener(catalogModel) {
            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                SortContentListEvent event = (SortContentListEvent) catalogEvent;
                String value = event.getValue();
                ClientContentFilter contentFilter = catalogModel.getContentFilter();
                String sortedField = contentFilter.getSortedField();
                // The event value is matched against each SortContentEnum name. An unknown name
                // leaves the filter unchanged.
                for (SortContentEnum sort : SortContentEnum.values()) {
                    if (sort.getName().equals(value)) {
                        contentFilter.setSortEnum(sort);
                        value = sort.getValue();
                        // The sorted field and the reverse flag are reset only when the field
                        // actually changes. Choosing the sort that is already active updates
                        // sortEnum alone.
                        if (sortedField == null || !value.equals(sortedField)) {
                            contentFilter.setRevers(true);
                            contentFilter.setSortedField(value, true);
                        }
                        break;
                    }
                }
            }
        });

        eventDispatcher.addListener(DownloadedSizeNotNull.class, new AppEventListener() {

            @Override
            public void handleAppEvent(final AppEvent appEvent) {
                DownloadedSizeNotNull event = (DownloadedSizeNotNull) appEvent;
                MiniAnthologyModel currentContentInfo = catalogModel.getCurrentContentInfo();
                // Only a size event for the anthology currently shown updates the buttons. Events
                // with no catalog id, or for other anthologies, are ignored.
                if (currentContentInfo != null) {
                    Long catalogId = event.getCatalogId();
                    if (catalogId != null) {
                        if (catalogId.equals(currentContentInfo.getAnthologyId())) {
                            setStreamButtonState();
                        }
                    }
                }
            }
        });

        eventDispatcher.addListener(ClickArrowKeyEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(final AppEvent appEvent) {
                proceesArrowButton(catalogModel, appEvent);
            }
        });

        eventDispatcher.addListener(JumpToAnthologyEvent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                // Fired by proceesArrowButton when the selected item is missing from the visible
                // page. Reopening narrows the filter back to that anthology.
                MiniAnthologyModel currentContentInfo = catalogModel.getCurrentContentInfo();
                if (currentContentInfo != null) {
                    onOpenContent(currentContentInfo);
                }
            }
        });

        eventDispatcher.addListener(OpenSubscriptionDialogEvent.class, new CatalogEventListener(catalogModel) {

            @Override
            protected void handleCatalogEvent(final CatalogEvent catalogEvent) {
                onSubscriptionManage(catalogEvent);
            }
        });
    }

    /**
     * Compares by name and assumes the filter already has a content type. A true result makes the
     * content-type listener ignore the click.
     */
    protected boolean onDubleClick(ContentTypeEnum contentType) {
        ContentFilter filter = catalogModel.getContentFilter();
        if (filter.getContentType().getName().equals(contentType.getName())) {
            return true;
        }
        return false;
    }

    protected void onMoveContent(File newLocation, DownloadInfo downloadInfo) throws Exception {
        torrentClient.moveContent(newLocation, downloadInfo, false);

    }

    /**
     * Moves downloads from the old collection folder to a new place, firing
     * MoveCollectionUpdateEvent with progress up to 90 and then a final 100 with a summary. When
     * there are no downloads, or no files exist under the folder and chosenAllFiles is false, only
     * the default catalog folder is switched.
     */
    protected void onMoveCollection(File oldCollectionFolder, File newCollectionPlace, boolean chosenAllFiles) {
        List<DownloadInfo> downloadInfos = downloadsModel.getDownloadInfoList();
        int countSuccess = 0;
        int percentOfComplite = 0;
        int countFail = 0;
        boolean freeFolder = true;
        List<File> listFiles = new LinkedList<>();
        // Сначала выкачиваем все папки, дабы получить все файлы, потом проходим по всему списку
        for (ContentTypeEnum contentTypeEnum : ContentTypeEnum.values()) {
            // One subfolder per content type, named after the enum's name, is scanned. Types with
            // no folder on disk are skipped.
            File file = new File(oldCollectionFolder, contentTypeEnum.getName());
            if (file.exists()) {
                listFiles.addAll(Arrays.asList(file.listFiles()));
            }
        }
        // проходим по папкам и затем смотрим все их содержимое
        for (int index = 0; index != listFiles.size(); index++) {
            File file = listFiles.get(index);
            File[] children = file.listFiles();
            if (children != null) {
                if (children.length != 0) {
                    listFiles.addAll(Arrays.asList(children));
                }
            }
            // A single regular file at any depth marks the collection as not empty.
            if (file.isFile()) {
                freeFolder = false;
            }
        }

        if (downloadInfos.isEmpty() || (freeFolder && !chosenAllFiles)) {
            controller.changeDefaultCatalogFolder(newCollectionPlace.getAbsolutePath());
        } else {
            int i = 0;
            for (DownloadInfo downloadInfo : downloadInfos) {
                try {
                    // A download belongs to the collection when its parent folder equals
                    // oldCollectionFolder/<content type name of its share>. With chosenAllFiles
                    // every download is moved regardless of where it sits.
                    File file = new File(oldCollectionFolder, anthologyModel.getShareContentType(downloadInfo.getShareId()).getName());
                    String absolutePath = file.getAbsolutePath();
                    if (downloadInfo.getParentFolder().equals(absolutePath) || chosenAllFiles) {
                        torrentClient.moveContent(newCollectionPlace, downloadInfo, true);
                        // i is still 0 only on the first download, so the default folder is
                        // switched only if the first download in the list is moved.
                        if (i == 0) {
                            controller.changeDefaultCatalogFolder(newCollectionPlace.getAbsolutePath());
                        }
                        countSuccess++;
                    }
                } catch (Exception e) {
                    log.info("Failed to move donwload in collection", e);
                    countFail++;
                }
                // Integer progress scaled to 90. With 4 downloads the events carry 22, 45, 67 and
                // 90, and the final event below carries 100.
                percentOfComplite = 90 * ++i / downloadInfos.size();
                eventDispatcher.fireEvent(new MoveCollectionUpdateEvent(this, percentOfComplite, ""));
            }
        }
        // The summary event is always sent, even when nothing was moved. Its text then holds just
        // the heading.
        StringBuilder sb = new StringBuilder("Перемещение коллекции завершено:");
        if (countSuccess > 0) {
            sb.append(" Перемещено ").append(countSuccess).append(" раздач.");
        }
        if (countFail > 0) {
            sb.append(" Не удалось переместить ").append(countFail).append(" раздач");
        }
        eventDispatcher.fireEvent(new MoveCollectionUpdateEvent(this, 100, sb.toString()));
    }

    /**
     * Gathers downloads that sit outside the DOWNLOADS_FOLDER layout back into that folder.
     * Progress and summary events follow the same scheme as onMoveCollection.
     */
    protected void onMoveFilesToCollection() {
        List<DownloadInfo> downloadInfos = downloadsModel.getDownloadInfoList();
        File oldCollectionFolder = propertiesStorage.getFolder(ClientPropertyEnum.DOWNLOADS_FOLDER);
        int countSuccess = 0;
        int percentOfComplite = 0;
        int countFail = 0;
        int i = 0;
        for (DownloadInfo downloadInfo : downloadInfos) {
            try {
                // The expected parent is built by string concatenation. For a folder /data and
                // content type name "x", a download already in /data/x is left alone, and any
                // other parent is moved.
                if (!downloadInfo.getParentFolder().equals(oldCollectionFolder.getAbsolutePath() + File.separator + anthologyModel.getShareContentType(downloadInfo.getShareId()).getName())) {
                    torrentClient.moveContent(oldCollectionFolder, downloadInfo, true);
                    countSuccess++;
                }
            } catch (Exception e) {
                log.info("Failed to move donwload in collection", e);
                countFail++;
            }
            percentOfComplite = 90 * ++i / downloadInfos.size();
            eventDispatcher.fireEvent(new MoveCollectionUpdateEvent(this, percentOfComplite, ""));
        }

        StringBuilder sb = new StringBuilder("Перемещение файлов завершено:");
        if (countSuccess > 0) {
            sb.append(" Перемещено ").append(countSuccess).append(" раздач.");
        }
        if (countFail > 0) {
            sb.append(" Не удалось переместить ").append(countFail).append(" раздач");
        }
        eventDispatcher.fireEvent(new MoveCollectionUpdateEvent(this, 100, sb.toString()));
    }

    /**
     * Unwraps the mini model into its content type and anthology item and opens it through the
     * overload below.
     */
    protected void onOpenContent(MainMenuItem mainMenuItem, MiniAnthologyModel miniAnthologyModel) {
        ContentTypeEnum contentType = miniAnthologyModel.getContentType();

        Item anthology = miniAnthologyModel.getAnthology();

        onOpenContent(mainMenuItem, contentType, anthology);

    }

    /**
     * Switches the main menu and resets the filter to show one anthology. The order is: queries
     * cleared, search field and type set, content id set with reverse order, the "all" category
     * selected, preferred quality applied, and finally the loaded content cleared.
     */
    protected void onOpenContent(MainMenuItem mainMenuItem, ContentTypeEnum contentType, Item anthology) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        contentFilter.setSearchQuery(null, false);
        contentFilter.setLuceneSearchQuery(null, false);
        controller.setMainMenu(mainMenuItem);
        contentFilter.setDefaultSearchField();
        contentFilter.setContentType(contentType, false);

        contentFilter.setContentId(anthology.getId());
        contentFilter.setRevers(true);

        selectAllCategory(contentFilter);

        setPrefferedQuality(contentFilter);
        catalogModel.clearContent();

    }

    /**
     * Narrows the filter to the anthology's id and reapplies preferred quality. Menu, type and
     * category stay as they are.
     */
    protected void onOpenContent(MiniAnthologyModel miniAnthologyModel) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        Item anthologyItem = miniAnthologyModel.getAnthology();
        contentFilter.setContentId(anthologyItem.getId());
        setPrefferedQuality(contentFilter);

    }

    public void setPrefferedQuality(ContentFilter contentFilter) {
        qualityService.setQualitiToFilter(contentFilter);
    }

    /**
     * Reapplies preferred quality to the catalog's own filter. It does the same work as
     * setPrefferedQuality for that filter, whatever the argument says.
     */
    public void restoreQualityFilter(boolean needUpdating) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        qualityService.setQualitiToFilter(contentFilter);
    }

    /**
     * Clears the loaded catalog content, then looks up the quality tag registered for the current
     * content type. The field lookup runs only when such a tag exists.
     */
    protected void onChangeFilter() {
        catalogModel.clear();
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        ContentTypeEnum contentType = contentFilter.getContentType();
        AbstractInfoField tag = (AbstractInfoField) model.getQualityMap().getAny(contentType);
        if (tag != null) {
            model.getAbstractInfoFieldsFactory().getFieldByName(contentType,
                    ((RelationshipTypeConstraint) tag.getPropertyType()).getRelationshipType());
        }
    }

    /**
     * The "all" category is selected first, so the search runs over every category of the current
     * type.
     */
    protected void onSearch(String search) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        selectAllCategory(contentFilter);
        contentFilter.setSearchQuery(search);

    }

    /**
     * The sort defaults are applied before the category id is stored, because they are read from
     * the category item itself. The quality filter is then switched on, listeners are notified,
     * and an ads request is fired.
     */
    protected void onSelectCategory(Long customValueId) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();

        setDefaultSortedField(customValueId, contentFilter);

        contentFilter.setCustomCategoryId(customValueId);

        contentFilter.setQualityFilter(true);

        contentFilter.onFilterChange();
        eventDispatcher.fireEvent(new AdsRequestEvent(this, true));

    }

    protected void onSelectContentType(ContentTypeEnum contentType) {// программно в обработчике установки тайпа - ставим дефолтный
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        // Changing the type also drops the custom category, so setDefaultCategory can choose one
        // for the new type.
        contentFilter.setContentType(contentType, false);
        catalogModel.getContentFilter().setCustomCategoryId(null);
        setDefaultCategory(contentType);
        // Preferred quality is reapplied only when the quality filter is on.
        // processContentTypeSelectEvent always turns it on before calling this.
        if (contentFilter.isQualityFilter()) {
            restoreQualityFilter(false);
        }
    }

    /**
     * Picks the category for a content type in two passes over the categories, sorted by ascending
     * weight. Pass one takes the first available, typed category marked CATEGORY_DEFAULT and also
     * applies its sort. Pass two takes the first available, typed category without touching the
     * sort.
     */
    protected void setDefaultCategory(ContentTypeEnum ct) {
        List<Item> categoryItems = anthologyModel.getCategoryItems(ct);
        // A null weight counts as 0, so weights null, 5 and -1 sort as -1, null, 5. The list
        // returned by getCategoryItems is sorted in place.
        Collections.sort(categoryItems, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                Integer weight = o1.getWeight() == null ? 0 : o1.getWeight().intValue();
                Integer weight1 = o2.getWeight() == null ? 0 : o2.getWeight().intValue();
                return weight.compareTo(weight1);

            }
        });
        for (Item item : categoryItems) {
            ItemProperty availebleType = item.getProperty(ItemPropertyTypeEnum.CATEGORY_AVAILABLE_TYPE.getId());
            // Categories without an available-type property, or rejected by isAvailableCategory,
            // are never chosen as the default.
            if (availebleType == null || !isAvailableCategory(availebleType)) {
                continue;
            }
            ItemProperty typeProperty = item.getProperty(ItemPropertyTypeEnum.CATEGOTY_TYPE.getId());
            if (typeProperty == null) {
                continue;
            }
            ItemProperty defaultProperty = item.getProperty(ItemPropertyTypeEnum.CATEGORY_DEFAULT.getId());
            if (defaultProperty != null && defaultProperty.getBooleanValue()) {
                catalogModel.getContentFilter().setCustomCategoryId(item.getId());

                setDefaultSortedField(item.getId(), catalogModel.getContentFilter());
                return;
            }
        }
        // With no categories at all, the custom category stays as the caller left it.
        if (categoryItems.isEmpty()) {
            return;
        }
        for (Item item : categoryItems) {
            ItemProperty property = item.getProperty(ItemPropertyTypeEnum.CATEGOTY_TYPE.getId());
            if (property == null) {
                continue;
            }
            ItemProperty property2 = item.getProperty(ItemPropertyTypeEnum.CATEGORY_AVAILABLE_TYPE.getId());
            if (property2 != null) {
                if (isAvailableCategory(property2)) {
                    catalogModel.getContentFilter().setCustomCategoryId(item.getId());
                    return;
                }
            }
        }
    }

    /**
     * Makes the content current, recomputes its buttons and asks for ads. proceesArrowButton runs
     * this with a delay through the timer.
     */
    protected void onSelectContentInfo(MiniAnthologyModel contentInfo) {
        catalogModel.setCurrentContentInfo(contentInfo);
        setStreamButtonState();
        eventDispatcher.fireEvent(new AdsRequestEvent(this, true));
    }

    /**
     * Maps the current content's download to a button set. No download gives DOWNLOADABLE_CONTENT.
     * A REMOVED download that is not fully downloaded gives PLAYABLE_NOT_READY.
     */
    protected void setStreamButtonState() {
        MiniAnthologyModel currentContentInfo = catalogModel.getCurrentContentInfo();
        if (currentContentInfo == null) {
            return;
        }
        DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(currentContentInfo.getCurrentShareId());
        if (downloadInfo == null) {
            catalogModel.setContentButtonSet(ContentButtonSet.DOWNLOADABLE_CONTENT);
            return;
        } else if (DownloadState.REMOVED == downloadInfo.getDownloadState() && !downloadInfo.isDownloaded()) {
            catalogModel.setContentButtonSet(ContentButtonSet.PLAYABLE_NOT_READY);
            return;
        }
        TorrentState torrentState = downloadInfo.getTorrentState();
        // Not ready when the state is null, INITIALIZING or ERROR, PAUSED but incomplete, or
        // DOWNLOADING with 0 bytes completed. Any other state, including PAUSED with isDownloaded
        // true, gives PLAYABLE_READY.
        if (torrentState == null || TorrentState.INITIALIZING ==torrentState
                || TorrentState.ERROR == torrentState || (TorrentState.PAUSED == torrentState && !downloadInfo.isDownloaded())
                || (TorrentState.DOWNLOADING == torrentState && downloadInfo.getCompletedLength() == 0)) {
            catalogModel.setContentButtonSet(ContentButtonSet.PLAYABLE_NOT_READY);
        } else {
            catalogModel.setContentButtonSet(ContentButtonSet.PLAYABLE_READY);
        }
    }

    /**
     * Finds the top-level entry in the grouped downloads that holds the finished download: either
     * a group containing it, or the download itself. Completion is announced only when that whole
     * entry reports downloaded.
     */
    public void onDownloadingComplete(DownloadInfo downloadInfo) {
        DownloadInfo downloadInfoGroup = null;
        List<DownloadInfo> groupedDownloads = downloadsModel.getGroupedDownloads();
        for (DownloadInfo groupedDownload : groupedDownloads) {
            if (groupedDownload instanceof DownloadInfoGroup) {
                for(DownloadInfo member: ((DownloadInfoGroup)groupedDownload).getDownloadInfos()){
                    // Ids are compared with longValue, so two distinct Long objects with the same
                    // value still match.
                    if (member.getId().longValue() == downloadInfo.getId().longValue()) {
                        downloadInfoGroup = (DownloadInfoGroup) groupedDownload;
                        break;
                    }
                }
            } else {
                if (groupedDownload.getId().longValue() == downloadInfo.getId().longValue()) {
                    downloadInfoGroup = groupedDownload;
                    break;
                }
            }
            // Stops the outer loop once a match is found. The inner break only leaves the group's
            // member loop.
            if (downloadInfoGroup != null) {
                break;
            }
        }
        if (downloadInfoGroup == null) {
            return;
        }
        if (!downloadInfoGroup.isDownloaded()) {
            return;
        }
        // The message uses the anthology name of the finished download's share, even when it
        // completes a larger group.
        String share = anthologyModel.getAnthologyNameByShareId(downloadInfo.getShareId());
        MessageModel message = MessageModel.downloadComplite("Загрузка " + share + " завершена!",
                "Загрузка " + share + " завершена!", null);
        messageController.addMessage(message);
        setStreamButtonState();
        catalogModel.fireChanged();
    }

    protected abstract void onUpdateCurrentContentDetails();

    /**
     * Drops every tag from the filter, then clears the loaded content through onChangeFilter.
     */
    protected void clearContentFilters() {
        catalogModel.getContentFilter().removeAllTag();
        onChangeFilter();

    }

    /**
     * Deletes the tree depth-first, since a directory can only be removed once it is empty. A
     * failed file delete is logged and the walk goes on.
     */
    protected void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else if (!f.delete()) {
                    log.warn("Exception on delete " + f.getAbsolutePath());
                }
            }
        }
        folder.delete();
    }

    /**
     * Joins one clause per info field with " AND". Relationship fields are keyed by the
     * relationship type's name, and all other fields by their ItemPropertyType name. Any property
     * type that is neither fails the cast.
     */
    private String buildExtendedSearchQuery(List<AbstractInfoField> filters, int contentType) {
        String luceneSearchQuery = "";
        String name;
        String tagName = null;
        for (AbstractInfoField infoField : filters) {
            AbstractTypeInterface propertyType = infoField.getPropertyType();
            if (propertyType instanceof RelationshipTypeConstraint) {
                RelationshipTypeConstraint type = (RelationshipTypeConstraint) propertyType;
                tagName = type.getRelationshipType().getName();
            } else {
                ItemPropertyType type = (ItemPropertyType) propertyType;
                tagName = type.getName();
            }
            // The key is lower-cased, and spaces and slashes are escaped with a backslash. "Audio
            // Track" becomes "audio\ track".
            name = tagName.toLowerCase().replace(" ", "\\ ").replace("/", "\\/");
            if (!luceneSearchQuery.isEmpty()) {
                luceneSearchQuery += " AND";
            }
            // Fields with a value set become one required phrase per value. Values are
            // lower-cased, hyphens become spaces, and the result goes through Utils.escape, so
            // "Dolby-Digital" becomes the escaped phrase "dolby digital".
            List<String> values = infoField.getValueSet();
            if (values != null && !values.isEmpty()) {
                String res = "";
                for (String value : values) {
                    if (!res.isEmpty()) {
                        res += " AND";
                    }
                    value = value.toLowerCase();
                    value = value.replace("-", " ");
                    res += " +" + name + ":" + "\"" + Utils.escape(value) + "\"";
                }
                luceneSearchQuery += res;
            } else if (ItemPropertyTypeEnum.SEASON.getId().equals(propertyType.getId()) && propertyType instanceof ItemPropertyType) {
                String value = infoField.getValue().toLowerCase();
                luceneSearchQuery += " +" + name + ":[" + value + " TO " + value + "]";
            } else if (ItemPropertyTypeEnum.YEAR.getId().equals(propertyType.getId()) && propertyType instanceof ItemPropertyType) {
                String value = infoField.getValue().toLowerCase();
                luceneSearchQuery += " +" + name + ":[" + value + " TO " + value + "]";
            } else {
                String tagValue = Utils.escape(infoField.getValue().toLowerCase());
                // NAME searches the plain field and the same field suffixed with "_" and the EN_US
                // language code, joined by OR. This branch uses tagName as given, without
                // lower-casing or escaping the key.
                if (ItemPropertyTypeEnum.NAME.getId().equals(propertyType.getId()) && propertyType instanceof ItemPropertyType) {

                    luceneSearchQuery += " (";
                    luceneSearchQuery += tagName + ":" + parseByWord(tagValue);
                    luceneSearchQuery += " OR ";
                    luceneSearchQuery += tagName + "_" + LocaleId.EN_US.getLanguage() + ":" + parseByWord(tagValue);
                    luceneSearchQuery += ")";
                } else {
                    // Other fields become a wildcard clause for each space-separated word of the
                    // escaped value.
                    luceneSearchQuery += parseByWord(name, tagValue);
                }
            }
        }

        return luceneSearchQuery;
    }

    /**
     * Turns each word into a required wildcard term on one key. "red car" on key k gives "
     * +k:*red* AND +k:*car*".
     */
    private String parseByWord(String name, String tagValue) {
        String[] words = tagValue.split(" ");
        String res = "";
        for (String word : words) {
            if (!res.isEmpty()) {
                res += " AND";
            }
            res += " +" + name + ":" + "*" + word + "*";
        }
        return res;
    }

    /**
     * Wildcards each word without a key, for the NAME branch that prefixes the field itself. "red
     * car" gives "*red* AND*car*".
     */
    private String parseByWord(String tagValue) {
        String[] words = tagValue.split(" ");
        String res = "";
        for (String word : words) {
            if (!res.isEmpty()) {
                res += " AND";
            }
            res += "*" + word + "*";
        }
        return res;
    }

    /**
     * Sorting is unhidden first, then set from the category's CATEGORY_SORT_FIELD ordinal. A null
     * id or a category without that property keeps the current sort. The id must resolve to an
     * item, because the lookup result is used unchecked.
     */
    private void setDefaultSortedField(Long customValueId, ClientContentFilter contentFilter) {
        if (catalogModel.isHideSorting()) {
            catalogModel.setHideSorting(false);
        }
        if (customValueId != null) {

            Item categoryItem = anthologyModel.getItems().getById(customValueId);
            ItemProperty sortProperty = categoryItem.getProperty(ItemPropertyTypeEnum.CATEGORY_SORT_FIELD.getId());
            if (sortProperty == null) {
                return;
            }
            SortContentEnum sortField = SortContentEnum.values()[sortProperty.getIntegerValue()];
            // NONE hides the sort controls and leaves the filter's sort as it was.
            if (sortField == SortContentEnum.NONE) {
                catalogModel.setHideSorting(true);
            } else {
                contentFilter.setSortEnum(sortField);

                contentFilter.setRevers(true);
                contentFilter.setSortedField(sortField.getValue());

            }
        }
    }

    /**
     * Toggles the "my content" view: an existing author filter is cleared. Otherwise the author is
     * set to the logged-in user, and nothing changes when no one is logged in.
     */
    protected void onSearchMyContent(CatalogModel catalogModel) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        String author = contentFilter.getAuthor();
        if (author != null) {
            contentFilter.setAuthor(null);
        } else {
            Login login = model.getLogin();
            if (login != null) {
                contentFilter.setAuthor(login.getLogin());
            }
        }

    }

    /**
     * Called by preferredFilterChanged once the preferred quality values have been changed.
     */
    protected abstract void requestContent();

    /**
     * Moves the selection one row up or down. It only acts in the online, offline and subscription
     * catalogs, with the catalog page open and an item selected. Synchronized so that concurrent
     * key events cannot interleave offset updates.
     */
    protected synchronized void proceesArrowButton(CatalogModel catalogModel, AppEvent appEvent) {
        final MainMenuItem currentMenuItem = model.getCurrentMenuItem();
        switch (currentMenuItem) {
            case ONLINE_CATALOG:
            case OFFLINE_CATALOG:
            case SUBSCRIPTION_CATALOG:
                break;
            default:
                return;
        }
        if (!isCatalogPageOpen()) {
            return;
        }
        final MiniAnthologyModel currentMiniAnthology = catalogModel.getCurrentContentInfo();
        if (currentMiniAnthology == null) {
            return;
        }
        ClickArrowKeyEvent event = (ClickArrowKeyEvent) appEvent;
        int currentContentOffset = catalogModel.getCurrentContentOffset();
        // The page of items starting at the stored offset. The selected item is located within it
        // by comparing anthology ids, and null entries are skipped but still counted.
        List<MiniAnthologyModel> list = catalogModel.getContentInfos(currentContentOffset, true);

        if (list == null || list.isEmpty()) {
            return;
        }
        int indx = 0;
        boolean exist = false;
        for (MiniAnthologyModel miniAnthologyModel : list) {
            if (miniAnthologyModel != null) {
                if (miniAnthologyModel.getAnthologyId().equals(currentMiniAnthology.getAnthologyId())) {
                    exist = true;
                    break;
                }
            }
            indx++;
        }

        // When the selected item is not on this page, the catalog jumps to it through
        // JumpToAnthologyEvent, and the offset is left as it is.
        if (!exist) {
            eventDispatcher.fireEvent(new JumpToAnthologyEvent(this, catalogModel));
            return;
        } else if (event.isDown()) {
            currentContentOffset = currentContentOffset + 1;
            indx = indx + 1;
            currentContentOffset = Math.min(currentContentOffset, catalogModel.getContentListSize() - 1);
            // Both indexes are clamped. On a 5-item page with the item at index 4, "down" stays on
            // index 4, while the offset grows by one up to the total list size minus 1. "Up" never
            // goes below 0.
            indx = Math.min(indx, list.size() - 1);
        } else {
            currentContentOffset = currentContentOffset - 1;
            indx = indx - 1;
            currentContentOffset = Math.max(currentContentOffset, 0);
            indx = Math.max(indx, 0);
        }

        catalogModel.setCurrentContentOffset(currentContentOffset);
        final MiniAnthologyModel neighboringMiniAnthologyModel = list.get(indx);
        if (neighboringMiniAnthologyModel == null) {
            return;
        }
        // The full selection, with buttons and ads request, is scheduled on clientTimer with 75L.
        // Meanwhile the current item is set and SelectenContentChangedEvent is fired at once.
        clientTimer.schedule(new ClientTimerTask() {
            @Override
            protected void execute() {
                onSelectContentInfo(neighboringMiniAnthologyModel);
            }
        }, 75L);

        catalogModel.setCurrentContentInfo(neighboringMiniAnthologyModel);

        eventDispatcher.fireEvent(new SelectenContentChangedEvent(this, catalogModel, currentContentOffset));
    }

    protected abstract boolean isCatalogPageOpen();

    /**
     * Opens the add-subscription window for a new subscription. For an edit, it rebuilds the
     * chosen filter items from the stored subscription filter and does nothing when the content
     * has no subscription.
     */
    private void onSubscriptionManage(AppEvent appEvent) {
        OpenSubscriptionDialogEvent event = (OpenSubscriptionDialogEvent) appEvent;
        MiniAnthologyModel miniAnthologyModel = event.getMiniAnthologyModel();
        ContentTypeEnum contentType = event.getContentType();
        if (!event.isEdit()) {
            mainView.showAddSubscriptionWindow(contentType, miniAnthologyModel, model);
            return;
        }
        Item subscription = miniAnthologyModel.getSubscription();
        if (subscription == null) {
            return;
        }

        // A subscription without a stored filter gets a default one built for the content's type.
        String filterValue = null;
        ItemProperty filterProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId());
        if (filterProperty == null) {
            filterValue = subscriptionBuilder.buildFilterValue(miniAnthologyModel.getContentType());
        } else {
            filterValue = filterProperty.getValue();
        }

        MultiValueHashMap<RelationshipType, Item> filtersValue = new MultiValueHashMap<>();
        // The filter maps relationship type ids to item ids. Item ids that do not resolve are
        // skipped, so the edit window only receives existing items.
        MultiValueHashMap<Long, Long> parsedFiltersId = SubscriptionHelper.parseSubscriptionFilter(filterValue);
        for (Long relationshipTypeId : parsedFiltersId.keySet()) {
            RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(relationshipTypeId);
            Collection<Long> values = parsedFiltersId.values(relationshipTypeId);
            if (values != null && !values.isEmpty()) {
                for (Long itemId : values) {
                    Item item = anthologyModel.getItems().getById(itemId);
                    if (item != null) {
                        filtersValue.put(relationshipType, item);
                    }
                }
            }
        }
        mainView.showEditSubscriptionWindow(contentType, miniAnthologyModel, model, filtersValue);
    }

    protected void preferredFilterChanged(CatalogModel catalogModel, CatalogEvent catalogEvent) {
        ClickQualityFilterEvent event = (ClickQualityFilterEvent) catalogEvent;
        PreferredInfoField filters = (PreferredInfoField) event.getFilters();
        List<Long> selectedValues = event.getSelectedValues();
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        contentFilter.setQualityFilter(true);
        // The current selection is cleared because the content list is about to be requested again
        // with new preferred values.
        catalogModel.setCurrentContentInfo(null);
        qualityService.changePreferedValues(contentFilter, filters.getId(), selectedValues, event.isSelected());

        requestContent();
    }

    /**
     * Resets the filter for a new content type. The quality filter is turned on, both queries are
     * cleared, the type and default category are set, and the category type is dropped. Listeners
     * and the model are notified last, once the filter is complete.
     */
    protected void processContentTypeSelectEvent(CatalogModel catalogModel, ContentTypeEnum contentType) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        contentFilter.setQualityFilter(true);
        contentFilter.setLuceneSearchQuery(null, false);
        contentFilter.setSearchQuery(null, false);
        onSelectContentType(contentType);
        contentFilter.setCategoryType(null);
        contentFilter.onFilterChange();
        catalogModel.fireChanged();
    }

    /**
     * Receives a category's CATEGORY_AVAILABLE_TYPE property. When called from selectAllCategory
     * it may be null.
     */
    protected abstract boolean isAvailableCategory(ItemProperty property);

    /**
     * On connection, the filter gets a content type and category if it lacks them: MOVIES is used
     * when no type is set, and the default category when none is chosen. Listeners are notified in
     * both paths.
     */
    public void onCatalogConnect() {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        ContentTypeEnum contentType = contentFilter.getContentType();
        if (contentType == null) {
            contentFilter.setContentType(ContentTypeEnum.MOVIES, false);
            setDefaultCategory(ContentTypeEnum.MOVIES);
            contentFilter.onFilterChange();
            catalogModel.fireChanged();
            return;
        }
        Long customCategoryId = contentFilter.getCustomCategoryId();
        if (customCategoryId == null) {
            setDefaultCategory(contentType);
        }
        contentFilter.onFilterChange();
        catalogModel.fireChanged();
    }

    /**
     * Selects the "all" category: the first available FILTER-type category with no CATEGOTY_FILTER
     * property. Sorting is unhidden, and if no category qualifies the current category is kept.
     */
    protected void selectAllCategory(ClientContentFilter contentFilter) {
        List<Item> categoryItems = anthologyModel.getCategoryItems(contentFilter.getContentType());
        catalogModel.setHideSorting(false);
        for (Item item : categoryItems) {
            ItemProperty typeProperty = item.getProperty(ItemPropertyTypeEnum.CATEGOTY_TYPE.getId());
            if (typeProperty == null) {
                continue;
            }
            // The category type property holds an AnthologyCategoryTypeEnum ordinal, and only
            // FILTER categories are considered.
            if (typeProperty.getIntegerValue() != AnthologyCategoryTypeEnum.FILTER.ordinal()) {
                continue;
            }

            ItemProperty availType = item.getProperty(ItemPropertyTypeEnum.CATEGORY_AVAILABLE_TYPE.getId());
            // Unlike setDefaultCategory, a missing available-type property is passed on to
            // isAvailableCategory as null.
            if (!isAvailableCategory(availType)) {
                continue;
            }
            ItemProperty filterProperty = item.getProperty(ItemPropertyTypeEnum.CATEGOTY_FILTER.getId());
            if (filterProperty == null) {
                contentFilter.setCustomCategoryId(item.getId());
                break;
            }
        }
    }

    /**
     * Auto-selects the first loaded item, but only on the first page (offset 0) and only when
     * nothing is selected yet.
     */
    protected void selectFirstElement() {
        if (catalogModel.getContentFilter().getOffset() == 0) {
            if (catalogModel.getCurrentContentInfo() == null) {
                List<MiniAnthologyModel> list = catalogModel.getContentInfos(0, false);
                if (list != null && !list.isEmpty()) {
                    MiniAnthologyModel next = list.iterator().next();
                    onSelectContentInfo(next);
                }
            }
        }
    }
}
