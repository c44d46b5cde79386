/*
 * Drives the subscription catalog page. New, edited and deleted subscriptions arrive as dispatcher
 * events: subscriptions whose SUBSCRIPTION_SOURCE is NEW_HITS are changed locally through
 * anthology command packs, and all others are sent to the server over the catalog session. Every
 * list refresh goes through updateModel, which runs a Lucene search over subscriptions, maps each
 * hit to its subscribed anthology and loads the resulting mini models into the shared
 * catalogModel. The content filter, catalogModel, anthologyModel and the login held in model are
 * shared by all handlers. init must run first, because it sets the model type, registers the
 * listeners and prepares the builder and indexer.
 */
package tv.tz.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.client.ClientMessageFactory;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoSubscription;
import tv.tz.catalog.content.dto.DtoTorrentFile;
import tv.tz.catalog.content.model.CategoryAvailableType;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.content.model.subscriptions.SubscriptionFilter;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.server.message.Message;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.DeleteSubscriptionEvent;
import tv.tz.client.event.EditSubscriptionEvent;
import tv.tz.client.event.NewSubscriptionEvent;
import tv.tz.client.event.SubscriptionInfoEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventListener;
import tv.tz.client.event.catalog.EventClickContentList;
import tv.tz.client.event.catalog.RequestSubscribedContentEvent;
import tv.tz.client.images.ClientDataDownloadWorker;
import tv.tz.client.images.DownloadCompleatLitener;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.persistance.subscriptions.ClientSubscriptionQueryChain;
import tv.tz.client.view.MainMenuItem;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.categories.CategoryProcessor;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.lucene.SubscriptionLuceneIndexer;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;

/**
 * One instance serves the subscription page; its state lives in the inherited catalogModel, model
 * and anthologyModel rather than in the injected collaborators below.
 */
@Named
@Singleton
public class SubscriptionCatalogController extends AbstractCatalogController {
    @Inject
    private ClientMessageFactory clientMessageFactory;
    @Inject
    private DtoObjectFactory dtoObjectFactory;
    @Inject
    private SubscriptionLuceneIndexer subscriptionLuceneIndexer;
    @Inject
    private AnthologySyncManager anthologySyncManager;
    @Inject
    private SubscriptionBuilder subscriptionBuilder;
    @Inject
    private CategoryProcessor categoryProcessor;
    @Inject
    private ClientDataDownloadWorker dataDownloadWorker;

    @Override
    public void init(CatalogModel catalogModel) {
        // The model type is set before the base init runs with this model.
        catalogModel.init(CatalogModelType.SUBSCRIPTIONS);

        super.init(catalogModel);
        registerListeners();
        // Selecting MOVIES resets the filter and calls requestContent, which reaches updateModel;
        // that refresh returns at once when nobody is logged in.
        onSelectContentType(ContentTypeEnum.MOVIES);
        catalogModel.fireChanged();
        // An IOException from the builder or indexer is only logged at debug and init still
        // returns normally; if an earlier step throws, the steps after it, such as
        // indexAllSubscriptions, are skipped.
        try {
            subscriptionBuilder.init();
            subscriptionLuceneIndexer.init();
            subscriptionLuceneIndexer.indexAllSubscriptions();
        } catch (IOException e) {
            log.debug("Exception init subscription indexer", e);
        }
    }

    @Override
    public void registerCatalogListeners(final CatalogModel catalogModel) {
        super.registerCatalogListeners(catalogModel);
        // Any RequestSubscribedContentEvent triggers a full rebuild of the list through
        // updateModel.
        eventDispatcher.addListener(RequestSubscribedContentEvent.class, new CatalogEventListener(catalogModel) {
            @Override
            protected void handleCatalogEvent(CatalogEvent catalogEvent) {
                updateModel();
            }
        });
    }

    //region update methods
    public void registerListeners() {
        // A new subscription always goes to the server with update set to false; nothing is
        // written locally here, only a change notification is fired.
        eventDispatcher.addListener(NewSubscriptionEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                NewSubscriptionEvent event = (NewSubscriptionEvent) appEvent;
                RawData rawData = event.getRawData();
                sendCreateOrUpdateSubscription(rawData, false);
                catalogModel.fireChanged();
            }
        });
        eventDispatcher.addListener(EditSubscriptionEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                // Edits are dropped when logged out, since the local path needs the user id from
                // the login.
                Login login = model.getLogin();
                if (login == null) {
                    return;
                }
                EditSubscriptionEvent event = (EditSubscriptionEvent) appEvent;
                RawData rawData = event.getRawData();
                Item subscription = event.getSubscription();
                ItemProperty sourceProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId());
                // The source value is compared case-insensitively with the NEW_HITS enum name.
                // Matching subscriptions are rebuilt locally, and this branch fires no model
                // change. Any other subscription, including one with no source property, is sent
                // to the server as an update.
                if (sourceProperty != null && sourceProperty.getValue().equalsIgnoreCase(CategoryTypeEnum.NEW_HITS.name())) {
                    updateLocalSubscription(login, rawData, subscription);
                } else {
                    sendCreateOrUpdateSubscription(rawData, true);
                    catalogModel.fireChanged();
                }
            }
        });
        eventDispatcher.addListener(DeleteSubscriptionEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                DeleteSubscriptionEvent event = (DeleteSubscriptionEvent) appEvent;
                Item subscription = event.getSubscription();
                ItemProperty sourceProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId());
                // Same NEW_HITS test as for edits. A local subscription is not removed; its status
                // is set to the DELETED ordinal, stored through a command pack, and then only its
                // id is reindexed. Server subscriptions are deleted by id with a message.
                if (sourceProperty != null && sourceProperty.getValue().equalsIgnoreCase(CategoryTypeEnum.NEW_HITS.name())) {
                    AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);
                    subscription.setStatusId((long) ContentStatusEnum.DELETED.ordinal());
                    commandPack.updateItem(subscription);
                    anthologySyncManager.processCommandPack(commandPack);
                    subscriptionLuceneIndexer.reindexSubscriptions(Arrays.asList(subscription.getId()));
                } else {
                    sendDeleteSubscription(subscription.getId());
                }
                catalogModel.fireChanged();
            }
        });
    }

    /**
     * The update flag tells the DTO whether this is an edit (true) or a creation (false); the
     * message is written to the current catalog session.
     */
    private void sendCreateOrUpdateSubscription(RawData rawData, boolean update) {
        DtoAnthologyRawData dtoRawData = dtoObjectFactory.createDto(rawData);
        DtoSubscription dto = new DtoSubscription(dtoRawData, update);
        Message message = clientMessageFactory.getSystemCommandFactory().createAddOrUpdateSubscription(dto);
        model.getCatalogSession().writeMessage(message);
    }

    private void sendDeleteSubscription(Long subscriptionId) {
        Message message = clientMessageFactory.getSystemCommandFactory().createDeleteSubscription(subscriptionId);
        model.getCatalogSession().writeMessage(message);
    }

    //endregion

    //region content request/response
    protected void onContentRequest(int offset) {
        // The offset is stored in the shared filter, and requestContent then rebuilds the list.
        ContentFilter contentFilter = catalogModel.getContentFilter();
        contentFilter.setOffset(offset);
        requestContent();
    }

    @Override
    protected void requestContent() {
        // No message is sent for subscription content; a request rebuilds the list from the Lucene
        // index and the anthology model.
        updateModel();
    }

    //endregion

    //region updates in content list/detail
    @Override
    protected void onUpdateCurrentContentDetails() {
        // when user logout update content details info, else update info when onSelectContent(contentId)
        if (model.getLogin() == null) {
            catalogModel.setCurrentContentInfo(null);
        }
    }

    @Override
    protected boolean isCatalogPageOpen() {
        // True only while the current main menu item is SUBSCRIPTION_CATALOG.
        if (model.getCurrentMenuItem() == MainMenuItem.SUBSCRIPTION_CATALOG) {
            return true;
        }

        return false;
    }
    //endregion

    //region events
    //region selects
    @Override
    protected void onSelectCategory(Long customValueId) {
        // The current detail is cleared and the change fired before the refresh, so the view drops
        // the old selection even when updateModel returns early because nobody is logged in.
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        contentFilter.setCustomCategoryId(customValueId);
        catalogModel.setCurrentContentInfo(null);
        catalogModel.fireChanged();
        requestContent();
    }

    @Override
    protected void onSelectContentInfo(MiniAnthologyModel miniAnthologyModel) {
        super.onSelectContentInfo(miniAnthologyModel);
        // Details are requested from the server for every selection; the viewed flag is handled
        // only when the mini model has subscription items and one of them belongs to the logged-in
        // user.
        requestContentDetails(miniAnthologyModel.getAnthologyId());
        Collection<Item> subscriptions = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SUBSCRIPTION.getId());
        if(subscriptions.isEmpty()) {
            catalogModel.fireChanged();
            return;
        }
        // update subscription viewed flag
        Item subscjription = miniAnthologyModel.getSubscriptionByUserId(model.getLogin().getUserId());
        // This path needs a logged-in user, because getLogin() is dereferenced just above.
        if(subscjription == null) {
            catalogModel.fireChanged();
            return;
        }
        // If the viewed property is missing, a new one set to "true" is added; if it exists but is
        // false, it is flipped; if it is already true, the property is left alone. In all three
        // cases the item is still updated and the pack processed.
        AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);
        ItemProperty viewedPropertie = subscjription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId());
        if (viewedPropertie == null) {
            viewedPropertie = new ItemProperty(subscjription, ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId(), "true");
            commandPack.addItemProperty(viewedPropertie);
        } else {
            if (!viewedPropertie.getBooleanValue()) {
                viewedPropertie.setValue("true");
                commandPack.updateItemProperty(viewedPropertie);
            }
        }
        commandPack.updateItem(subscjription);
        anthologySyncManager.processCommandPack(commandPack);
        // The not-viewed badge is recomputed after the flag may have changed.
        updateSubscriptionNumericNotificator();
        catalogModel.fireChanged();
    }

    private void requestContentDetails(Long anthologyId) {
        // The anthology id being waited on is recorded and fired before the GetSubscriptionData
        // message is sent.
        catalogModel.setWaitForContentDetails(anthologyId);
        catalogModel.fireChanged();

        Message message = clientMessageFactory.getSystemCommandFactory().createGetSubscriptionData(anthologyId);
        model.getCatalogSession().writeMessage(message);
    }

    @Override
    protected void onSelectContentType(ContentTypeEnum contentType) {
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        // Search text, Lucene query and custom category are all reset, then the default category
        // for the new type is applied before the refresh.
        contentFilter.setContentType(contentType, false);
        contentFilter.setLuceneSearchQuery(null);
        contentFilter.setSearchQuery(null);
        contentFilter.setCustomCategoryId(null);
        catalogModel.setCurrentContentInfo(null);
        setDefaultCategory(contentType);
        requestContent();
    }

    @Override
    protected void onSearch(String search) {
        // The base class handles the search text, and the list is then rebuilt from it.
        super.onSearch(search);
        requestContent();
        catalogModel.fireChanged();
    }
    //endregion
    //endregion

    @Override
    protected void preferredFilterChanged(CatalogModel catalogModel, CatalogEvent catalogEvent) {
    }

    /**
     * No preferred-quality handling for subscriptions; updateModel instead clears the filter's
     * preferred quality on each rebuild.
     */
    @Override
    public void setPrefferedQuality(ContentFilter contentFilter) {
    }

    @Override
    public void restoreQualityFilter(boolean needUpdating) {
    }

    @Override
    protected void processContentTypeSelectEvent(CatalogModel catalogModel, ContentTypeEnum contentType) {
        onSelectContentType(contentType);
    }

    @Override
    protected void onChangeFilter() {

    }

    /**
     * Refresh steps: the badge is updated, the filter is prepared, an optional offset is found for
     * a targeted id, then the search hits are turned into mini models.
     */
    public void updateModel() {
        if (model.getLogin() == null) {
            return;
        }

        updateSubscriptionNumericNotificator();

        ClientContentFilter contentFilter = catalogModel.getContentFilter();

        categoryProcessor.processCategoryItems(contentFilter);

        // Preferred quality is set to an empty map on every rebuild.
        contentFilter.setPreferedQuality(new HashMap<>(0));

        Map<Long, Long> facest = new HashMap<>();
        List<MiniAnthologyModel> miniModelsByFilter = new ArrayList<>();

        SubscriptionFilter subscriptionFilter = new SubscriptionFilter(contentFilter);
        // The search is limited to the logged-in user's subscriptions.
        subscriptionFilter.setUserId(model.getLogin().getUserId());
        ClientSubscriptionQueryChain subscriptionQueryChain = new ClientSubscriptionQueryChain(subscriptionFilter);

        Long searchedId = contentFilter.getContentId();
        // A content id is set by onOpenContent; its position in the results becomes the catalog
        // offset before the search runs.
        if (searchedId != null) {
            //find offset of searched id
            int searchOffset = subscriptionLuceneIndexer.searchOffset(subscriptionQueryChain, searchedId);
            catalogModel.setOffset(searchOffset);
        }

        List<Long> searchSubscriptions = subscriptionLuceneIndexer.search(subscriptionQueryChain, facest);
        // Each hit is resolved to its subscribed anthology. Hits with no anthology are logged and
        // skipped, so with 5 hits and 1 unresolved, the total becomes 4.
        for (Long subscriptionId : searchSubscriptions) {
            Item subscription = anthologyModel.getItems().getById(subscriptionId);
            Item anthology = anthologyModel.getSubscribedAnthology(subscription);
            if (anthology == null) {
                log.warn("Anthology not founded for subscription {}", subscriptionId);
                continue;
            }
            MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(anthology.getId());
            miniModelsByFilter.add(miniAnthologyModel);
        }

        contentFilter.setTotal(miniModelsByFilter.size());
        // The built list is added at index 0, and the first element is then selected before the
        // change is fired.
        catalogModel.addContent(0, miniModelsByFilter);
        selectFirstElement();
        catalogModel.fireChanged();
    }

    public void updateSubscriptionNumericNotificator() {
        Long userId = model.getUserId();
        // With no user id, no SubscriptionInfoEvent is fired and the badge keeps its last value.
        if (userId == null) {
            return;
        }

        SubscriptionFilter notViewedFilter = new SubscriptionFilter();
        notViewedFilter.setUserId(userId);
        notViewedFilter.setViewed(false);

        Map<Integer, Long> contentTypeFacets = subscriptionLuceneIndexer.getContentCategoryFacets(new ClientSubscriptionQueryChain(notViewedFilter));
        // The count is read from the filter after the facet query has run with it; a null count is
        // treated as 0.
        long notViewedSubscriptions = notViewedFilter.getAllCount() == null ? 0 : notViewedFilter.getAllCount();
        eventDispatcher.fireEvent(new SubscriptionInfoEvent(this, notViewedSubscriptions, contentTypeFacets));
    }

    /**
     * All ids share one command pack, which is processed once, and the list is then rebuilt.
     */
    public void deleteSubscription(List<Long> subscriptions) {
        if(subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);

        for (Long subscriptionId : subscriptions) {
            Item subscription = anthologyModel.getItems().getById(subscriptionId);

            Item anthology = anthologyModel.getSubscribedAnthology(subscription);

            // downloadsInfos is null only when the anthology is null, and the check below tests
            // the anthology first, so isEmpty is never called on null.
            List<DownloadInfo> downloadsInfos = anthology == null ? null : downloadsModel.getDownloadInfoByAnthologyId(anthology.getId());

            Collection<Relationship> relationships = anthologyModel.getRelationships().getByItem(subscriptionId);
            commandPack.removeItem(subscription);
            commandPack.removeRelationships(relationships);

            // The anthology is removed too only when it has no downloads and at most one
            // subscription, the one being deleted, refers to it. An anthology with two
            // subscriptions is kept. When it is removed, its relationships and all its shares with
            // their relationships go with it.
            if (anthology != null && downloadsInfos.isEmpty() && anthologyModel.getSubscriptionsByAnthology(anthology).size() <= 1) {
                // if anthology not used in downloads delete anthology and shares
                Collection<Relationship> antRelationships = anthologyModel.getRelationships().getByItem(anthology.getId());
                commandPack.removeItem(anthology);
                commandPack.removeRelationships(antRelationships);
                List<Item> shares = anthologyModel.getSharesByAnthology(anthology);
                for (Item share : shares) {
                    Collection<Relationship> shareRelationships = anthologyModel.getRelationships().getByItem(share.getId());
                    commandPack.removeItem(share);
                    commandPack.removeRelationships(shareRelationships);
                }
            }
        }

        anthologySyncManager.processCommandPack(commandPack);
        catalogModel.fireChanged();
        updateModel();
    }

    /**
     * Adds the user's local subscription for the anthology, with its relationships, to a model
     * received from the server. Nothing is added when logged out, when no subscription is found,
     * or when the hit is missing from the anthology model.
     */
    public void loadSubscription(MiniAnthologyModel serverMiniAnthologyModel) {
        if (model.getLogin() == null) {
            return;
        }

        SubscriptionFilter subscriptionFilter = new SubscriptionFilter();
        subscriptionFilter.setUserId(model.getLogin().getUserId());
        subscriptionFilter.setAnthologyId(serverMiniAnthologyModel.getAnthology().getId());
        List<Long> searchSubscriptions = subscriptionLuceneIndexer.searchSubscriptions(new ClientSubscriptionQueryChain(subscriptionFilter));
        if(searchSubscriptions == null || searchSubscriptions.isEmpty()) {
            return;
        }
        // Only the first matching subscription is attached.
        Long subscriptionId = searchSubscriptions.iterator().next();
        Item subscription = anthologyModel.getItems().getById(subscriptionId);
        if(subscription == null) {
            log.warn("searched subscription [{}] not exist in anthology model", subscriptionId);
            return;
        }

        Collection<Relationship> relationships = anthologyModel.getRelationships().getByItem(subscriptionId);

        serverMiniAnthologyModel.getItems().add(subscription);
        // The relationships are copied into a new list before being added to the server model.
        serverMiniAnthologyModel.getRelationships().addAll(new ArrayList<>(relationships));
    }

    private void updateLocalSubscription(Login login, RawData rawData, Item subscription) {
        AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);

        // A fresh item is built from the raw data, keeps the old id, and is tagged NEW_HITS, so
        // later edits and deletes take the local path again. All old properties are removed and
        // the new ones added in the same pack.
        Item updatedSubscription = subscriptionBuilder.createSubscriptionItem(dtoObjectFactory.createDto(rawData), login.getUserId());
        updatedSubscription.setId(subscription.getId());
        ItemProperty itemProperty = new ItemProperty(updatedSubscription, ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId(), CategoryTypeEnum.NEW_HITS.name());
        updatedSubscription.addProperty(itemProperty);

        commandPack.removeItemProperties(subscription.getProperties());
        commandPack.addItemProperties(updatedSubscription.getProperties());

        commandPack.updateItem(updatedSubscription);

        anthologySyncManager.processCommandPack(commandPack);
    }

    /**
     * Each SUBSCRIPTION_TO_SHARE relationship in the incoming model whose target share is not
     * already linked to the local subscription counts as new. With a null local subscription every
     * share is new. If the incoming links point to shares 10 and 11 and the local one already has
     * 10, only 11 is handled.
     */
    public void processNewSubscribedContent(MiniAnthologyModel middleModel, Item subscription, Item localSubscription) {
        List<Item> localSubscribedShares = new ArrayList<>();
        if(localSubscription != null) {
            localSubscribedShares.addAll(anthologyModel.getSubscribedShares(localSubscription));
        }
        Collection<Relationship> relationships = middleModel.getRelationships().getByType(RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE.getId());
        for (Relationship relationship : relationships) {
            boolean newShare = true;
            for (Item item : localSubscribedShares) {
                // IDs are compared as primitive longs, so equal values held in different Long
                // objects still match.
                if(item.getId().longValue() == relationship.getToItemId().longValue()) {
                    newShare = false;
                    break;
                }
            }
            // The notification window is shown once for each new share, and only while the model
            // has a not-viewed subscription.
            if(newShare && middleModel.containsNotViewedSubscription()) {
                controller.showAnthologyNotificationWindow(middleModel, false);
                processAutodownloading(middleModel, subscription, relationship.getToItemId());
            }
        }
    }

    public void processAutodownloading(MiniAnthologyModel middleModel, Item subscription, final Long shareId) {
        // Autodownload happens only when the property exists and is true.
        ItemProperty autodownloadingProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_AUTODOWNLOADING.getId());
        if(autodownloadingProperty == null) {
            return;
        }
        if(!autodownloadingProperty.getBooleanValue()) {
            return;
        }

        final DtoTorrentFile dto = new DtoTorrentFile();
        dto.setContentId(shareId);
        dto.setAuthoDowloading(true);

        // The share and its INFOHASH property must be present in the middle model, since both are
        // dereferenced here.
        Item share = middleModel.getItems().getById(shareId);
        ItemProperty property = share.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
        String infohash = property.getValue();
        dataDownloadWorker.requestTorrents(false, false, infohash, new DownloadCompleatLitener() {
            @Override
            public void success(byte[] data, String hash) {
                dto.setTorrentFile(data);
                controller.onTorrentDownload(dto);
            }
        });
    }

    /**
     * Removes this user's earlier subscriptions that point to the same anthology.
     */
    public void removeSameOldSubscriptions(Item anthology, Item subscription) {
        List<Item> localSubscriptions = anthologyModel.getSubscriptions(subscription.getCreatedUserId());
        deleteSubscriptionsByAnthology(anthology, localSubscriptions);
    }

    @Override
    protected void onOpenContent(MainMenuItem mainMenuItem, MiniAnthologyModel miniAnthologyModel) {
        // Without a subscription the menu and filter are left unchanged.
        Item subscription = miniAnthologyModel.getSubscription();
        if (subscription == null) {
            return;
        }
        controller.setMainMenu(mainMenuItem);
        ClientContentFilter contentFilter = catalogModel.getContentFilter();
        // The filter is reset to the content's type with all categories selected, and the
        // subscription id is set so that updateModel places the offset on that subscription.
        contentFilter.clearFilters();
        contentFilter.setDefaultSearchField();
        contentFilter.setContentType(miniAnthologyModel.getContentType());

        selectAllCategory(contentFilter);
        contentFilter.setContentId(subscription.getId());
        contentFilter.setRevers(true);

        updateModel();

        // After the rebuild, a click on index 0 is fired with this content's mini model.
        eventDispatcher.fireEvent(new EventClickContentList(this, catalogModel, miniAnthologyModel, 0));
    }

    private void deleteSubscriptionsByAnthology(Item anthology, Collection<Item> localSubscriptions) {
        for (final Item item : localSubscriptions) {
            // A null status counts as 0; items already marked DELETED are skipped.
            long status = item.getStatusId() == null ? 0 : item.getStatusId();
            if (ContentStatusEnum.DELETED.ordinal() == status) {
                continue;
            }
            Item localAnthology = anthologyModel.getSubscribedAnthology(item);
            if (localAnthology == null || localAnthology.getId().longValue() != anthology.getId().longValue()) {
                continue;
            }
            // Each match is deleted on its own, so every call processes its own pack and reruns
            // updateModel.
            deleteSubscription(Arrays.asList(item.getId()));
        }
    }

    @Override
    protected boolean isAvailableCategory(ItemProperty property) {
        // The property's integer value is used as an index into CategoryAvailableType.values(); a
        // value outside that range throws ArrayIndexOutOfBoundsException.
        return CategoryAvailableType.values()[property.getIntegerValue()].isSubscription();
    }
}
