/*
 * Keeps the client-side list of catalog entries for one catalog kind, holding each entry only
 * through weak references so that unused entries can be reclaimed and fetched again. Entries are
 * kept both in a list indexed by position and in a map keyed by anthology id. Pages arrive through
 * addContent(offset, list), which sizes the list from the content filter's total. getContentInfos
 * reads a window of that list, and for each empty slot it calls getContent, which fires a request
 * event for the catalog kind and blocks further requests until the next page arrives. Changes to
 * the current item and to the wait flags are reported through fireChanged as CatalogChangedEvent
 * unless events are suppressed, and getCurrentContentInfoFiltered builds a copy of an anthology
 * that keeps only the shares matching the preferred-quality filters.
 */
package tv.tz.client.model.catalog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentButtonSet;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.RequestContentEvent;
import tv.tz.client.event.catalog.RequestSubscribedContentEvent;
import tv.tz.client.event.catalog.UpdateCollectionEvent;
import tv.tz.client.model.Model;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.dto.client.DtoShareExtData;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

/**
 * Prototype scope gives each injection or lookup its own instance, so separate catalogs never
 * share list, map or current-item state; init must be called before use.
 */
@Named
@Scope("prototype")
public class CatalogModel implements IModel {

    private static final Logger log = LoggerFactory.getLogger(CatalogModel.class);

    @Inject
    private EventDispatcher eventDispatcher;

    @Inject
    private ClientContentFilter contentFilter;

    /**
     * Anthology id to weak entry; values can be cleared by garbage collection at any time, so
     * every get() may yield null and callers must fall back to a new request.
     */
    private Map<Long, WeakReference<MiniAnthologyModel>> contentInfoMap = new HashMap<Long, WeakReference<MiniAnthologyModel>>();

    /**
     * Stays null until the first page arrives; a slot's index equals the item's offset in the full
     * result, and a null slot means that position has not been loaded yet.
     */
    private List<WeakReference<MiniAnthologyModel>> contentInfoList;
    /**
     * Set by getContent and cleared by addContent(offset, list), so only one page request is
     * outstanding at a time.
     */
    private boolean requested;

    /**
     * While true, fireChanged does nothing; addContent(offset, list) raises it for the length of
     * its update.
     */
    private boolean supressEvents = false;

    private Long currentAnthologyId;

    private ContentButtonSet contentButtonSet;

    public int updateCount = 0;

    private boolean waitForContentList;
    /**
     * Id of the item whose details are awaited; non-null means waiting, and only a matching
     * setRequestedContentDetails clears it.
     */
    private Long waitForContentDetails;

    private Long countAll;

    private Integer offset;

    private MiniAnthologyModel currentMiniAnthologyModel;

    private String iptvDescription;
    private float iptvProgPosition;

    private boolean showedConnectedProblem;
    private boolean hideSorting;

    /**
     * Category id to item count; stays null until a count is set, which getContentCountByCategory
     * reports as null rather than 0.
     */
    private Map<Long, Long> facests;

    @Inject
    private ClientAnthologyModel anthologyModel;

    @Inject
    private Model model;

    @Inject
    private TypeModel typeModel;

    private int currentContentOffset;

    private CatalogModelType catalogModelType;

    public CatalogModel() {
    }

    /**
     * Must run before getContent or isOnline, because their switches on a null catalogModelType
     * throw NullPointerException; it also binds the filter back to this model.
     */
    public void init(CatalogModelType catalogModelType) {
        this.catalogModelType = catalogModelType;
        this.contentFilter.init(this);
    }

    /**
     * Stores one page at its offset. The list length follows the filter's total. For example, with
     * a total of 100 the first page (offset 0, 20 items) creates 100 null slots and fills slots
     * 0–19. If the total later changes, the list is rebuilt and earlier slots are lost. The map
     * still keeps its references.
     */
    public synchronized void addContent(int offset, List<MiniAnthologyModel> contentInfos) {
        supressEvents = true;
        int size = contentFilter.getTotal();

        if (this.contentInfoList == null || this.contentInfoList.size() != size) {
            // A zero total with no items gives an empty list rather than leaving it null, so
            // getContentListSize and getContentInfos treat the result as loaded but empty.
            if (contentInfos.isEmpty() && size == 0) {
                this.contentInfoList = new ArrayList<WeakReference<MiniAnthologyModel>>(0);
            } else {
                List<WeakReference<MiniAnthologyModel>> nCopies = Collections.nCopies(size, (WeakReference<MiniAnthologyModel>) null);
                this.contentInfoList = new ArrayList<WeakReference<MiniAnthologyModel>>(nCopies);
            }
        }

        int indx = offset;
        for (MiniAnthologyModel anthologyModel : contentInfos) {
            WeakReference<MiniAnthologyModel> ref = new WeakReference<MiniAnthologyModel>(anthologyModel);

            // An index past the end is appended at the current end of the list instead of being
            // placed at its offset.
            if (indx > this.contentInfoList.size() - 1) {
                this.contentInfoList.add(ref);
            } else {
                this.contentInfoList.set(indx, ref);
            }

            indx++;

            Long contentInfoId = anthologyModel.getAnthologyId();
            // Keeps the first reference recorded for an id; putToContentInfoMap is the path that
            // overwrites.
            if (!this.contentInfoMap.containsKey(contentInfoId)) {
                this.contentInfoMap.put(contentInfoId, ref);
            }
        }

        // Clearing the flag lets the next empty slot seen by getContentInfos trigger another
        // request.
        this.requested = false;
        this.supressEvents = false;
    }

    public ClientContentFilter getContentFilter() {
        return this.contentFilter;
    }

    public void fireChanged() {
        if (!this.supressEvents) {
            CatalogChangedEvent catalogChangedEvent = new CatalogChangedEvent(this, this);
            this.eventDispatcher.fireEvent(catalogChangedEvent);
        }
    }

    public boolean isSupressEvents() {
        return supressEvents;
    }

    public void setSupressEvents(boolean supressEvents) {
        this.supressEvents = supressEvents;
    }

    public Long getCurrentContentInfoId() {
        return this.currentAnthologyId;
    }

    /**
     * Records the entry in the map so it can still be found by id later; a null argument clears
     * the current item, and either way the IPTV description is reset.
     */
    public synchronized void setCurrentContentInfo(MiniAnthologyModel contentInfo) {
        if (contentInfo != null) {
            putToContentInfoMap(contentInfo);
        }
        this.currentAnthologyId = contentInfo == null ? null : contentInfo.getAnthologyId();
        this.currentMiniAnthologyModel = contentInfo;
        this.iptvDescription = null;
    }

    /**
     * Leaves currentMiniAnthologyModel untouched, so getCurrentContentInfo keeps returning that
     * held entry until it is replaced or cleared.
     */
    public synchronized void setCurrentContentId(Long contentId) {
        this.currentAnthologyId = contentId;
        this.iptvDescription = null;
    }

    /**
     * Prefers the strongly held current entry; otherwise it looks up the current id in the weak
     * map, which yields null once the entry has been collected.
     */
    public MiniAnthologyModel getCurrentContentInfo() {
        if (this.currentMiniAnthologyModel != null) {
            return this.currentMiniAnthologyModel;
        }

        if (this.currentAnthologyId != null) {
            WeakReference<MiniAnthologyModel> softReference = this.contentInfoMap.get(this.currentAnthologyId);
            if (softReference != null) {
                return softReference.get();
            }
        }
        return null;
    }

    // returns a copy of the anthology that keeps only the shares matching the preferred quality filters
    public MiniAnthologyModel getCurrentContentInfoFiltered(MiniAnthologyModel miniAnthologyModel) {
        // Only CATALOG models are filtered; other kinds, and models with no preferences, get the
        // input back unchanged.
        if (miniAnthologyModel == null) {
            return null;
        }

        if (!getCatalogModelType().equals(CatalogModelType.CATALOG)) {
            return miniAnthologyModel;
        }

        // Share id to the number of preference fields that share matched; shares are copied into
        // the result only through countSharesAccordanceWithPrefFilters, so unmatched shares never
        // appear.
        ConcurrentMap<Long, AtomicLong> map = new ConcurrentHashMap<Long, AtomicLong>();

        // For content other than games and software, each share is judged only by the first
        // quality item related to it.
        if (!miniAnthologyModel.getContentType().equals(ContentTypeEnum.GAMES) && !miniAnthologyModel.getContentType().equals(ContentTypeEnum.SOFT)) {
            MiniAnthologyModel miniAnthologyModelFiltered = anthologyModel.createMiniModel();
            Map<String, Set<String>> preferedQuality = contentFilter.getPreferedQuality();

            if (preferedQuality != null && preferedQuality.size() > 0) {

                // The anthology item is found among the model's own items by its id and copied
                // first, so the filtered copy has a root for the shares added to it.
                Item anthology = miniAnthologyModel.getItems().getById(miniAnthologyModel.getAnthologyId());
                miniAnthologyModelFiltered.setAnthologyId(anthology.getId());

                // at first copy anthology and his properties
                miniAnthologyModel.copy(anthology, miniAnthologyModelFiltered);

                Map<Long, DtoShareExtData> shareExtData = miniAnthologyModel.getShareExtData();
                if (shareExtData != null) {
                    miniAnthologyModelFiltered.setShareExtData(shareExtData);
                }

                Map<Long, ImageModel> images = miniAnthologyModel.getImages();
                if (images != null) {
                    miniAnthologyModelFiltered.setImages(images);
                }

                // get from model infoFields by content type id
                Collection<PreferredInfoField> abstractInfoFields = model.getQualityMap().values(contentFilter.getContentType());

                // get rtsc by constraint id and it's relationshipType
                for (PreferredInfoField abstractInfoField : abstractInfoFields) {
                    // Expects a relationship-type constraint for every quality field id; the
                    // field's relationship type decides which preference key is used.
                    RelationshipTypeConstraint rtc = typeModel.getRtscMapById().get(abstractInfoField.getId());
                    RelationshipType relationshipType = rtc.getRelationshipType();

                    if (relationshipType != null) {
                        // Preference keys are matched against the lowercased relationship type
                        // name.
                        String lowerCase = relationshipType.getName().toLowerCase();
                        Set<String> values = preferedQuality.get(lowerCase);
                        Collection<Item> shares = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());
                        for (Item share : shares) {
                            // A preference key that has no values counts every share once, so that
                            // field never excludes a share.
                            if (values != null && values.size() > 0) {
                                for (String filterValue : values) {
                                    Collection<Item> qualities = miniAnthologyModel.getRelationships().getItems(relationshipType, share);
                                    if (!qualities.isEmpty()) {
                                        Item quality = qualities.iterator().next();
                                        String propertyValue = quality.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
                                        if (filterValue.equals(propertyValue)) {
                                            countSharesAccordanceWithPrefFilters(miniAnthologyModel, map, miniAnthologyModelFiltered, share);
                                        }
                                    }
                                }
                            } else { // if we haven't prefered quality values at all we should show all content from miniModel
                                countSharesAccordanceWithPrefFilters(miniAnthologyModel, map, miniAnthologyModelFiltered, share);
                            }
                        }
                    }
                }

                // A share survives only if it matched every preference key. For example, with
                // preferences {quality:{HD}, audio:{ru}} (size 2), a share matching both has a
                // count of 2 and is kept, while one matching only quality has a count of 1 and is
                // removed.
                int size = preferedQuality.size();
                for (Long key : map.keySet()) {
                    AtomicLong atomicLong = map.get(key);
                    long count = atomicLong.get();
                    if (count != size) {
                        // remove from anthology share item wich not suppose the criteria
                        miniAnthologyModelFiltered.removeItem(key);
                    }
                }

                return miniAnthologyModelFiltered;
            }
            return miniAnthologyModel;
        } else {
            // Games and software use the same counting scheme, with extra handling for
            // relationships that attach qualities to the anthology rather than to a share.
            MiniAnthologyModel miniAnthologyModelFiltered = anthologyModel.createMiniModel();
            Map<String, Set<String>> preferedQuality = contentFilter.getPreferedQuality();

            if (preferedQuality != null && preferedQuality.size() > 0) {

                Item anthology = miniAnthologyModel.getItems().getById(miniAnthologyModel.getAnthologyId());

                miniAnthologyModel.copy(anthology, miniAnthologyModelFiltered);

                Map<Long, DtoShareExtData> shareExtData = miniAnthologyModel.getShareExtData();
                if (shareExtData != null) {
                    miniAnthologyModelFiltered.setShareExtData(shareExtData);
                }

                Map<Long, ImageModel> images = miniAnthologyModel.getImages();
                if (images != null) {
                    miniAnthologyModelFiltered.setImages(images);
                }

                miniAnthologyModelFiltered.setAnthologyId(anthology.getId());

                Collection<PreferredInfoField> abstractInfoFields = model.getQualityMap().values(contentFilter.getContentType());

                // Shares are fetched once here because both sub-branches below iterate them for
                // every field.
                Collection<Item> shares = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());
                // This block filter shares, which suppose criteria what prefered quality was choosen.
                for (PreferredInfoField abstractInfoField : abstractInfoFields) {
                    RelationshipTypeConstraint rtc = typeModel.getRtscMapById().get(abstractInfoField.getId());
                    RelationshipType relationshipType = rtc.getRelationshipType();

                    if (relationshipType != null) {
                        String lowerCase = relationshipType.getName().toLowerCase();
                        Set<String> values = preferedQuality.get(lowerCase);
                        if (values != null && values.size() > 0) {
                            // When either end of the relationship type is the anthology, a match
                            // on the anthology's first quality counts every share once for each
                            // matching value.
                            if (relationshipType.getFromItemType().getId().equals(ItemTypeEnum.ANTHOLOGY.getId()) || relationshipType.getToItemType().getId().equals(ItemTypeEnum.ANTHOLOGY.getId())) { // in this case filter not depends on share, so filter for anthology
                                for (String filterValue : values) {
                                    Collection<Item> qualities = miniAnthologyModel.getRelationships().getItems(relationshipType, anthology);// get all related quality
                                    if (!qualities.isEmpty()) {
                                        Item quality = qualities.iterator().next();
                                        String propertyValue = quality.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
                                        if (filterValue.equals(propertyValue)) {
                                            for (Item share : shares) {
                                                countSharesAccordanceWithPrefFilters(miniAnthologyModel, map, miniAnthologyModelFiltered, share);
                                            }
                                        }
                                    }
                                }
                            } else {
                                for (Item share : shares) {
                                    // Share-level qualities are checked against every related
                                    // quality item, not only the first.
                                    Collection<Item> qualities = miniAnthologyModel.getRelationships().getItems(relationshipType, share);
                                    if (!qualities.isEmpty()) {
                                        checkQualityByPrefFilters(miniAnthologyModel, map, miniAnthologyModelFiltered, values, share, qualities);
                                    }
                                }
                            }
                        } else {  // if we haven't prefered quality values at all we should show all content from miniModel
                            for (Item share : shares) {
                                countSharesAccordanceWithPrefFilters(miniAnthologyModel, map, miniAnthologyModelFiltered, share);
                            }
                        }
                    }
                }


                int size = preferedQuality.size();
                for (Long key : map.keySet()) {
                    AtomicLong atomicLong = map.get(key);
                    long count = atomicLong.get();
                    if (count != size) {
                        // remove from anthology share item wich not suppose the criteria
                        miniAnthologyModelFiltered.removeItem(key);
                    }
                }

                return miniAnthologyModelFiltered;
            }

            return miniAnthologyModel;
        }
    }

    /**
     * Counts a share at most once per field: it returns at the first quality whose name equals any
     * preferred value. For example, values {HD, FullHD} against qualities FullHD and HD give one
     * increment.
     */
    private void checkQualityByPrefFilters(MiniAnthologyModel miniAnthologyModel, ConcurrentMap<Long, AtomicLong> map, MiniAnthologyModel miniAnthologyModelFiltered, Set<String> values, Item share, Collection<Item> qualities) {
        for (String filterValue : values) {
            for (Item quality : qualities) {
                String propertyValue = quality.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
                if (filterValue.equals(propertyValue)) {
                    countSharesAccordanceWithPrefFilters(miniAnthologyModel, map, miniAnthologyModelFiltered, share);
                    return;
                }
            }
        }
    }

    /**
     * The first match stores 1 and later matches increment it. The share is copied on every match,
     * so the final size check in the caller must remove the shares that matched only some keys.
     */
    private void countSharesAccordanceWithPrefFilters(MiniAnthologyModel miniAnthologyModel, ConcurrentMap<Long, AtomicLong> map, MiniAnthologyModel miniAnthologyModelFiltered, Item share) {
        if (!map.containsKey(share.getId())) {
            map.putIfAbsent(share.getId(), new AtomicLong(1));
        } else {
            map.get(share.getId()).incrementAndGet();
        }
        miniAnthologyModel.copy(share, miniAnthologyModelFiltered);
    }

    /**
     * Keeps the caller's map itself, so later single puts write into that same map.
     */
    public void setContentCountByCategory(Map<Long, Long> facests) {
        this.facests = facests;
    }

    /**
     * Creates the map lazily and then locks on the map rather than on this model.
     */
    public void setContentCountByCategory(Long genreItemId, Long count) {
        if (facests == null) {
            facests = new HashMap<Long, Long>();
        }

        synchronized (this.facests) {
            facests.put(genreItemId, count);
        }
    }

    /**
     * Returns null when no counts were ever set, and 0 for an unknown category once counts exist;
     * for example, with {3→12}, id 3 gives 12 and id 4 gives 0.
     */
    public Long getContentCountByCategory(Long genreItemId) {
        if (facests == null) {
            return null;
        }
        Long count = facests.get(genreItemId);
        return count == null ? 0 : count;
    }

    public synchronized void clearContentCount() {
        if (facests != null) {
            facests.clear();
        }
    }

    /**
     * Leaves the requested flag and category counts as they are; clear() also resets the filter
     * offset and the stored offset.
     */
    public synchronized void clearContent() {
        currentMiniAnthologyModel = null;
        contentInfoMap.clear();
        contentInfoList = null;
        currentAnthologyId = null;
        currentContentOffset = 0;
    }

    public synchronized void clear() {
        clearContent();
        contentFilter.setOffset(0);
        setOffset(null);
        // Repeats the reset of the current item, and additionally clears the IPTV description.
        setCurrentContentInfo(null);
    }

    public List<WeakReference<MiniAnthologyModel>> getContentList() {
        return contentInfoList;
    }

    /**
     * Every entry is registered by id, but it becomes the strongly held current entry only when
     * its id equals the current id, as when details for an id set by setCurrentContentId arrive.
     */
    public synchronized void addContent(MiniAnthologyModel miniAnthologyModel) {
        if (miniAnthologyModel == null) {
            return;
        }

        putToContentInfoMap(miniAnthologyModel);

        if (currentAnthologyId == null) {
            return;
        }

        // Compares the primitive values because comparing Long objects with != checks identity,
        // not value.
        if (currentAnthologyId.longValue() != miniAnthologyModel.getAnthologyId().longValue()) {
            return;
        }

        this.currentMiniAnthologyModel = miniAnthologyModel;
    }

    /**
     * COLLECTION is the only offline kind.
     */
    public boolean isOnline() {
        switch (catalogModelType) {
            case CATALOG:
            case SUBSCRIPTIONS:
                return true;
            default:
                return false;
        }
    }

    public ContentButtonSet getContentButtonSet() {
        return contentButtonSet;
    }

    /**
     * Compares by reference, so an equal but distinct button set still replaces the old one and
     * fires an event.
     */
    public synchronized void setContentButtonSet(ContentButtonSet contentButtonSet) {
        if (contentButtonSet != this.contentButtonSet) {
            this.contentButtonSet = contentButtonSet;
            fireChanged();
        }
    }

    public boolean isWaitForContentList() {
        return waitForContentList;
    }

    /**
     * Fires on every call, even when the value is unchanged.
     */
    public void setWaitForContentList(boolean waitForContentList) {
        this.waitForContentList = waitForContentList;
        fireChanged();
    }

    public boolean isWaitForContentDetails() {
        if (waitForContentDetails != null) {
            return true;
        }
        return false;
    }

    public void setWaitForContentDetails(Long waitForContentDetails) {
        this.waitForContentDetails = waitForContentDetails;
        fireChanged();
    }

    /**
     * Clears the wait only when the finished id matches the awaited one. For example, while
     * waiting for 7, a reply for 5 leaves the wait in place, but an event is fired either way.
     */
    public void setRequestedContentDetails(Long waitForContentDetails) {
        if (this.waitForContentDetails != null && this.waitForContentDetails.equals(waitForContentDetails)) {
            this.waitForContentDetails = null;
        }

        fireChanged();
    }

    public Long getCountAll() {
        return countAll;
    }

    public void setCountAll(Long countAll) {
        this.countAll = countAll;
    }

    public boolean getRequest() {
        return requested;
    }

    public void setRequest(boolean request) {
        requested = request;
    }

    /**
     * Returns a list as long as the full content list, but fills only a window of up to 24 slots
     * starting 5 before offset. For example, offset 30 with size 100 scans slots 25–48, and a
     * missing slot 40 requests getContent(30). Because getContent sets requested, only the first
     * gap causes a request until the next page arrives.
     */
    public synchronized List<MiniAnthologyModel> getContentInfos(int offset, boolean request) {
        List<WeakReference<MiniAnthologyModel>> contentList = getContentList();
        if (contentList == null) return null;

        List<MiniAnthologyModel> visibleList = new ArrayList<MiniAnthologyModel>(Collections.nCopies(contentList.size(), (MiniAnthologyModel) null));
        int size = contentList.size();
        int start = Math.max(0, offset - 5);
        int limit = Math.min(start + 24, size);
        for (int i = start; i < limit; i++) {
            MiniAnthologyModel contentInfo = null;
            WeakReference<MiniAnthologyModel> weakReference = contentList.get(i);
            if (weakReference != null) {
                contentInfo = weakReference.get();
            }
            // A slot whose referent was collected is treated like one never loaded.
            if ((contentInfo == null || weakReference == null) && request) {
                getContent(Math.max(0, i - 10));
            }
            visibleList.set(i, contentInfo);
        }

        return visibleList;
    }

    /**
     * Does nothing while a request is pending. COLLECTION ignores the offset and asks for the
     * whole collection to be refreshed, while the online kinds request the page at that offset.
     */
    public void getContent(int offset) {
        if (requested) {
            return;
        }

        switch (catalogModelType) {
            case CATALOG:
                RequestContentEvent requestContentEvent = new RequestContentEvent(this, this, offset);
                eventDispatcher.fireEvent(requestContentEvent);
                break;
            case COLLECTION:
                eventDispatcher.fireEvent(new UpdateCollectionEvent(this, this));
                break;
            case SUBSCRIPTIONS:
                RequestSubscribedContentEvent requestSubscribedContentEvent = new RequestSubscribedContentEvent(this, this, offset);
                eventDispatcher.fireEvent(requestSubscribedContentEvent);
                break;
        }

        requested = true;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * Returns null both for an unknown id and for an entry that has been collected.
     */
    public MiniAnthologyModel getContentInfo(Long contentId) {
        WeakReference<MiniAnthologyModel> weakReference = contentInfoMap.get(contentId);
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public int getContentListSize() {
        List<WeakReference<MiniAnthologyModel>> contentList = getContentList();
        if (contentList == null) {
            return 0;
        }
        return contentList.size();
    }

    /**
     * Overwrites any reference already stored for the same id, unlike the page path, which keeps
     * the first.
     */
    public void putToContentInfoMap(MiniAnthologyModel contentInfo) {
        this.contentInfoMap.put(contentInfo.getAnthologyId(), new WeakReference<MiniAnthologyModel>(contentInfo));
    }

    public boolean isShowedConnectedProblem() {
        return showedConnectedProblem;
    }

    public void setShowedConnectedProblem(boolean showedConnectedProblem) {
        this.showedConnectedProblem = showedConnectedProblem;
    }

    public void setIPTVDescription(String parseContentDescription) {
        this.iptvDescription = parseContentDescription;
    }

    public String getIptvDescription() {
        return iptvDescription;
    }

    public void setProgrammPosition(float position) {
        iptvProgPosition = position;
    }

    public float getProgrammPosition() {
        return iptvProgPosition;
    }

    public boolean isHideSorting() {
        return hideSorting;
    }

    public void setHideSorting(boolean hideSorting) {
        this.hideSorting = hideSorting;
    }

    public Model getModel() {
        return model;
    }

    /**
     * Sets the current item first, because that call leaves currentContentOffset unchanged.
     */
    public void setCurrentContentInfo(MiniAnthologyModel contentInfo, int offset) {
        setCurrentContentInfo(contentInfo);
        this.currentContentOffset = offset;
    }

    public int getCurrentContentOffset() {
        return this.currentContentOffset;
    }

    public void setCurrentContentOffset(int currentContentOffset) {
        this.currentContentOffset = currentContentOffset;
    }

    public CatalogModelType getCatalogModelType() {
        return catalogModelType;
    }
}
