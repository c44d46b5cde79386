/*
 * Keeps in-memory lookup indexes over catalog items and fills them from item and item-property
 * events. The indexes are: share id by infohash, category items by content type, anthologies by a
 * content-type/name/year key per locale, persons, organizations and translation authors by
 * normalized name, and subscriptions by creating user plus a set of new-hits subscriptions. The
 * indexes fill only after registerListeners has run on an instance whose dispatcher has been
 * injected; each event is routed by item type and action to one on* handler. Query methods either
 * read these indexes or follow relationships in the inherited items, relationships and typeModel
 * stores. copyToCommand gathers an item, its relationships and its linked items into a command
 * pack.
 */
package tv.tzf.anthology.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.event.AnthologyEvent;
import tv.tzf.anthology.event.AnthologyEventDispatcher;
import tv.tzf.anthology.event.AnthologyEventListener;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.model.AnthologyModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.RelationshipType;

public class ContentAnthologyModel extends AnthologyModel {

    private static final Logger log = LoggerFactory.getLogger(ContentAnthologyModel.class);

    @Inject
    private AnthologyEventDispatcher eventDispatcher;

    /**
     * Maps an infohash string to its share item id. An entry is added when a share is created,
     * re-keyed when its infohash property is updated, and removed when the share is deleted.
     */
    private Map<String, Long> shareIdByInfoHash;
    /**
     * Category items grouped by the ContentTypeEnum picked out by the ordinal in their
     * content-type property.
     */
    private MultiValueHashMap<ContentTypeEnum, Item> contentTypeMap;
    /**
     * Anthology items keyed by createKey, using the name in the matching locale; anthologyEngMap
     * holds the English keys.
     */
    private Map<String, Item> anthologyRusMap;
    private Map<String, Item> anthologyEngMap;
    /**
     * Keys here and in the next two maps are names lowercased and trimmed, so "  Smith " and
     * "smith" share one key, and a later item with the same normalized name replaces the earlier
     * one.
     */
    private Map<String, Item> personMap;
    private Map<String, Item> organizationMap;
    private Map<String, Item> translationAuthorMap;
    /**
     * Subscription items grouped under the id of the user who created them.
     */
    private MultiValueHashMap<Long, Item> subscriptionsByUserId = new MultiValueHashMap<>();

    /**
     * Subscriptions whose source is the new-hits category. The set is ordered and deduplicated by
     * item id alone, so two Item objects with the same id count as one, and remove finds an entry
     * by id.
     */
    private TreeSet<Item> newHitSubscriptions = new TreeSet<>(new Comparator<Item>() {
        @Override
        public int compare(Item o1, Item o2) {
            // Compares the unboxed ids numerically rather than the Long references; for example,
            // ids 5 and 9 give -1, and ids 9 and 9 give 0.
            return o1.getId().longValue() < o2.getId().longValue() ? -1
                    : o1.getId().longValue() == o2.getId().longValue() ? 0 : 1;
        }
    });

    /**
     * The name and infohash indexes are ConcurrentHashMaps, which reject null keys and values with
     * a NullPointerException.
     */
    public ContentAnthologyModel() {
        this.shareIdByInfoHash = new ConcurrentHashMap<String, Long>();
        this.contentTypeMap = new MultiValueHashMap<>();
        this.anthologyRusMap = new ConcurrentHashMap<>();
        this.anthologyEngMap = new ConcurrentHashMap<>();
        this.personMap = new ConcurrentHashMap<>();
        this.organizationMap = new ConcurrentHashMap<>();
        this.translationAuthorMap = new ConcurrentHashMap<>();
    }

    /**
     * Must run once the dispatcher is injected. Until then, no event reaches the handlers and
     * every index stays empty.
     */
    public void registerListeners() {
        enableEvents();
        eventDispatcher.addListener(AnthologyObjectEnum.ITEM_PROPERTY,
                new AnthologyEventListener<ItemProperty>() {

                    @Override
                    public void handleEvent(AnthologyEvent<ItemProperty> event) {
                        ItemProperty itemProperty = event.getCommand().getData();
                        // Only UPDATE actions on the infohash property re-key the share index;
                        // other property events are ignored.
                        if (itemProperty.getTypeId().equals(ItemPropertyTypeEnum.INFOHASH.getId())
                                && event.getCommand().getAction() == AntologyActionEnum.UPDATE) {
                            onUpdateShareInfohash(itemProperty);
                        }
                    }
                });

        eventDispatcher.addListener(AnthologyObjectEnum.ITEM, new AnthologyEventListener<Item>() {
            @Override
            public void handleEvent(AnthologyEvent<Item> event) {
                Item item = event.getCommand().getData();
                // Dispatch is by item type id, then by action. A share UPDATE does nothing here
                // because infohash changes reach the index through the property listener above.
                if (ItemTypeEnum.SHARE.getId().equals(item.getTypeId())) {
                    switch (event.getCommand().getAction()) {
                        case CREATE:
                            onAddShareItem(item);
                            break;
                        case DELETED:
                            onDeleteShareItem(item);
                            break;
                        case UPDATE:
                            break;
                    }

                } else if (ItemTypeEnum.CATEGORY_TYPE.getId().equals(item.getTypeId())) {
                    switch (event.getCommand().getAction()) {
                        case CREATE:
                            onAddCategoryItem(item);
                            break;
                        case DELETED:
                            onDeleteCategoryItem(item);
                            break;
                        case UPDATE:
                            onUpdateCategoryItem(item);
                            break;
                    }
                } else if (ItemTypeEnum.ANTHOLOGY.getId().equals(item.getTypeId())) {
                    switch (event.getCommand().getAction()) {
                        case CREATE:
                            onAddAnthologyItem(item);
                            break;
                        case DELETED:
                            onDeleteAnthologyItem(item);
                            break;
                        case UPDATE:
                            onUpdateAnthologyItem(item);
                            break;
                    }
                } else if (ItemTypeEnum.PERSON.getId().equals(item.getTypeId())) {
                    switch (event.getCommand().getAction()) {
                        case CREATE:
                            onAddPersonItem(item);
                            break;
                        case DELETED:
                            onDeletePersonItem(item);
                            break;
                        case UPDATE:
                            onUpdatePersonItem(item);
                            break;
                    }
                } else if (ItemTypeEnum.ORGANIZATION.getId().equals(item.getTypeId())) {
                    switch (event.getCommand().getAction()) {
                        case CREATE:
                            onAddOrganizationItem(item);
                            break;
                        case DELETED:
                            onDeleteOrganizationItem(item);
                            break;
                        case UPDATE:
                            onUpdateOrganizationItem(item);
                            break;
                    }
                } else if (ItemTypeEnum.TRANSLATION_AUTHOR.getId().equals(item.getTypeId())) {
                    switch (event.getCommand().getAction()) {
                        case CREATE:
                            onAddTranslationAuthorItem(item);
                            break;
                        case DELETED:
                            onDeleteTranslationAuthorItem(item);
                            break;
                        case UPDATE:
                            onUpdateTranslationAuthorItem(item);
                            break;
                    }
                } else if (ItemTypeEnum.SUBSCRIPTION.getId().equals(item.getTypeId())) {
                    // Subscriptions have no UPDATE case, so an updated subscription stays in both
                    // subscription indexes as it was.
                    switch (event.getCommand().getAction()) {
                        case CREATE:
                            onAddSubscriptionItem(item);
                            break;
                        case DELETED:
                            onDeleteSubscriptionItem(item);
                            break;
                    }
                }
            }
        });
    }

    public List<Item> getSubscriptions(Long userId) {
        // Returns a new list, so callers can change it without touching the index.
        return new ArrayList<Item>(subscriptionsByUserId.values(userId));
    }

    public TreeSet<Item> getSubscriptionsNewHit() {
        // Passing a TreeSet selects the SortedSet constructor, so the copy keeps the by-id
        // ordering and the original set is left untouched.
        return new TreeSet<Item>(newHitSubscriptions);
    }

    protected void onDeletePersonItem(Item item) {
        // Uses the item's current name, normalized as on add, so an entry is found only if it was
        // stored under that same name.
        ItemProperty property = typeModel.getItemProperty(item, "name");
        personMap.remove(property.getValue().toLowerCase().trim());
    }

    protected void onDeleteOrganizationItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        organizationMap.remove(property.getValue().toLowerCase().trim());
    }

    protected void onDeleteTranslationAuthorItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        translationAuthorMap.remove(property.getValue().toLowerCase().trim());
    }

    /**
     * Removes any key held by this item under an earlier name, then stores under the current name.
     */
    protected void onUpdatePersonItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        // Drops every key this item was stored under, by id, before the put, so a renamed person
        // does not stay reachable under the old name.
        removeByItemId(personMap, item);
        personMap.put(property.getValue().toLowerCase().trim(), item);
    }

    protected void onUpdateOrganizationItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        removeByItemId(organizationMap, item);
        organizationMap.put(property.getValue().toLowerCase().trim(), item);
    }

    protected void onUpdateTranslationAuthorItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        removeByItemId(translationAuthorMap, item);
        translationAuthorMap.put(property.getValue().toLowerCase().trim(), item);
    }

    /**
     * Performs a linear scan over all entries, removing each one whose item id equals the given
     * item's id. Iterator removal is supported by the ConcurrentHashMap entry set and does not
     * fail on concurrent change.
     */
    private void removeByItemId(Map<String, Item> map, Item item) {
        Iterator<Map.Entry<String, Item>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().getId().equals(item.getId())) {
                it.remove();
            }
        }
    }

    protected void onAddPersonItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        // The property access, normalization and put all sit inside the try, so a missing name
        // property, a null value or a rejected put is logged instead of reaching the event
        // dispatcher.
        try {
            personMap.put(property.getValue().toLowerCase().trim(), item);
        } catch (Throwable t) {
            log.error("Error!", t);
        }
    }

    protected void onAddOrganizationItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        organizationMap.put(property.getValue().toLowerCase().trim(), item);
    }

    protected void onAddTranslationAuthorItem(Item item) {
        ItemProperty property = typeModel.getItemProperty(item, "name");
        translationAuthorMap.put(property.getValue().toLowerCase().trim(), item);
    }

    @Override
    public Item getPersonByName(String name) {
        // The argument is normalized the same way as the stored keys, so the lookup ignores case
        // and surrounding whitespace: " Smith " finds the key "smith". A null name throws.
        return personMap.get(name.toLowerCase().trim());
    }

    @Override
    public Item getOrganizationByName(String name) {
        return organizationMap.get(name.toLowerCase().trim());
    }

    @Override
    public Item getTranslationAuthorByName(String name) {
        return translationAuthorMap.get(name.toLowerCase().trim());
    }

    protected void onDeleteAnthologyItem(Item item) {
    }

    protected void onUpdateAnthologyItem(Item item) {
    }

    protected void onAddAnthologyItem(Item item) {
        // Builds a separate key per locale, so the same anthology can be found by its Russian or
        // its English name. A null key means no entry for that locale.
        String key = createAnthologyKey(item, LocaleId.RU_RU);
        if (key != null) {
            anthologyRusMap.put(key, item);
        }
        key = createAnthologyKey(item, LocaleId.EN_US);
        if (key != null) {
            anthologyEngMap.put(key, item);
        }
    }

    /**
     * Builds the key from three parts. The release year defaults to 1 when the property is
     * missing. The content type comes from the ordinal in the item's contentType property. The
     * name is taken in the requested locale. Returns null when the item's type defines no
     * contentType property or the item has no name property.
     */
    private String createAnthologyKey(Item item, LocaleId locale) {
        ItemPropertyType yearProperty = typeModel.getItemPropertyType(item.getTypeId(),
                "releaseYear");
        ItemProperty property = item.getProperty(yearProperty.getId());
        // An anthology without a release year is therefore findable only by calling findAnthology
        // with year 1.
        int year = 1;
        if (property != null) {
            year = property.getIntegerValue();
        }
        ItemPropertyType contentTypeProperty = typeModel.getItemPropertyType(item.getTypeId(),
                "contentType");
        if (contentTypeProperty == null) {
            return null;
        }
        int contentTypeOrdinal = item.getProperty(contentTypeProperty.getId()).getIntegerValue();
        ItemPropertyType namePropertyType = typeModel.getItemPropertyType(item.getTypeId(), "name");
        ItemProperty nameProperty = item.getProperty(namePropertyType.getId());
        if (nameProperty == null) {
            return null;
        }
        // The ordinal indexes ContentTypeEnum.values(), so it must lie between 0 and the number of
        // constants minus one.
        return createKey(ContentTypeEnum.values()[contentTypeOrdinal],
                nameProperty.getValue(locale), year);
    }

    /**
     * Indexing and findAnthology share this format, so both sides match only if they pass
     * identical values. For example, ordinal 3, name "Dune" and year 2021 give "3 - Dune (2021)".
     */
    public static String createKey(ContentTypeEnum contentType, String rusName, int year) {
        return String.format("%d - %s (%d)", contentType.ordinal(), rusName, year);
    }

    protected void onDeleteCategoryItem(Item item) {
        // Removes from the bucket of the item's current content type, matching by id rather than
        // by object, since the event may carry a different instance than the one stored.
        ItemProperty contentTypeProperty = item
                .getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        int ordinal = contentTypeProperty.getIntegerValue();
        contentTypeMap.remove(ContentTypeEnum.values()[ordinal], item,
                new MultiValueHashMap.Equlable<Item>() {
                    @Override
                    public boolean isEqual(Item v1, Item v2) {
                        return v1.getId().equals(v2.getId());
                    }
                });
    }

    /**
     * Removes the item's old entry, then adds it again, so it appears once. Removal looks in every
     * content-type bucket.
     */
    protected void onUpdateCategoryItem(Item item) {
        MultiValueHashMap.Equlable<Item> sameId = new MultiValueHashMap.Equlable<Item>() {
            @Override
            public boolean isEqual(Item v1, Item v2) {
                return v1.getId().equals(v2.getId());
            }
        };
        // Iterates over a copy of the keys, so the loop does not walk the live key set while
        // remove changes the map.
        for (ContentTypeEnum type : new ArrayList<ContentTypeEnum>(contentTypeMap.keySet())) {
            contentTypeMap.remove(type, item, sameId);
        }
        onAddCategoryItem(item);
    }

    protected void onAddCategoryItem(Item item) {
        // The bucket comes from the content-type ordinal, as in onDeleteCategoryItem, so delete
        // finds the same bucket only if the property is unchanged.
        ItemProperty property = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        int ordinal = property.getIntegerValue();
        contentTypeMap.put(ContentTypeEnum.values()[ordinal], item);
    }

    public Long getShareIdByInfoHash(String infoHash) {
        // The null guard is needed because ConcurrentHashMap.get throws on a null key.
        return infoHash == null ? null : shareIdByInfoHash.get(infoHash);
    }

    public Map<String, Long> getShareIdByInfoHash() {
        // Returns the live index, not a copy, so changes made by callers alter the lookups of this
        // model.
        return shareIdByInfoHash;
    }

    public String getShareInfoHashById(Long id) {
        Item item = items.getById(id);
        return getShareInfoHash(item);
    }

    /**
     * Resolves the id to an anthology id in four cases. An anthology gives its own id. A share
     * gives the from-side id of its first ANTOLOGY_TO_SHARE relationship. Any other type, or a
     * share with no such relationship, gives the input back. Only an unknown id gives null. For
     * example, share 42 linked from anthology 7 returns 7, while category 15 returns 15.
     */
    public Long getAnthologyId(Long contentId) {
        Item item = items.getById(contentId);
        if (item == null) {
            return null;
        }
        if (ItemTypeEnum.ANTHOLOGY.getId().equals(item.getTypeId())) {
            return item.getId();
        } else if (ItemTypeEnum.SHARE.getId().equals(item.getTypeId())) {
            Collection<Relationship> rels = relationships.getByTypeAndItem(item,
                    RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId());
            if (!rels.isEmpty()) {
                return rels.iterator().next().getFromItemId();
            }
        }
        return contentId;
    }

    /**
     * Works like getAnthologyId, but returns the Item itself, and returns null instead of echoing
     * the input when no anthology can be resolved.
     */
    public Item getAnthologyByIdOtShareId(Long contentId) {
        Item item = items.getById(contentId);
        if (item == null) {
            log.warn("Item not found: {}", contentId);
            return null;
        }
        if (ItemTypeEnum.ANTHOLOGY.getId().equals(item.getTypeId())) {
            return item;
        } else if (ItemTypeEnum.SHARE.getId().equals(item.getTypeId())) {
            Collection<Relationship> rels = relationships.getByTypeAndItem(item,
                    RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId());
            if (!rels.isEmpty()) {
                return rels.iterator().next().getFromItem();
            }
        }
        return null;
    }

    /**
     * An anthology or a category carries its content type directly; a share takes it from the
     * anthology on the from side of its first ANTOLOGY_TO_SHARE relationship. Other types, and
     * shares without that link, give null.
     */
    public ContentTypeEnum getContentType(Long itemId) {
        Item item = items.getById(itemId);
        if (ItemTypeEnum.ANTHOLOGY.getId().equals(item.getTypeId())) {
            ItemProperty property = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
            return ContentTypeEnum.values()[property.getIntegerValue()];
        } else if (ItemTypeEnum.CATEGORY_TYPE.getId().equals(item.getTypeId())) {
            ItemProperty property = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
            return ContentTypeEnum.values()[property.getIntegerValue()];
        } else if (ItemTypeEnum.SHARE.getId().equals(item.getTypeId())) {
            Collection<Relationship> rels = relationships.getByTypeAndItem(item,
                    RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId());
            if (!rels.isEmpty()) {
                Item fromItemId = rels.iterator().next().getFromItem();
                ItemProperty property = fromItemId
                        .getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
                return ContentTypeEnum.values()[property.getIntegerValue()];
            }
        }
        return null;
    }

    public String getShareInfoHash(Item item) {
        // A share without an infohash property yields null; callers that index shares skip such
        // items.
        ItemProperty infohashProperty = item.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
        if (infohashProperty == null) {
            return null;
        }
        return infohashProperty.getValue();
    }

    protected void onAddShareItem(Item item) {
        // A share created without an infohash is not indexed until its infohash property is
        // updated.
        String infohash = getShareInfoHash(item);
        if (infohash != null) {
            shareIdByInfoHash.put(infohash, item.getId());
        }
    }

    /**
     * Scans every entry for one whose value is this property's item id, keeping the last match. It
     * removes that old key and then stores the new value. For example, {"aa"→7} with an update of
     * item 7 to "bb" becomes {"bb"→7}. The put runs even when no old key exists, so a previously
     * unindexed share is added.
     */
    protected void onUpdateShareInfohash(ItemProperty itemProperty) {
        String oldInfohash = null;
        Set<Map.Entry<String, Long>> entrySet = shareIdByInfoHash.entrySet();
        for (Map.Entry<String, Long> entry : entrySet) {
            if (entry.getValue().equals(itemProperty.getItemId())) {
                oldInfohash = entry.getKey();
            }
        }
        if (oldInfohash != null) {
            shareIdByInfoHash.remove(oldInfohash);
        }
        shareIdByInfoHash.put(itemProperty.getValue(), itemProperty.getItemId());
    }

    protected void onDeleteShareItem(Item item) {
        // Removes by the infohash the deleted item still carries, so the entry is found only if it
        // matches the indexed key.
        String infohash = getShareInfoHash(item);
        if (infohash != null) {
            shareIdByInfoHash.remove(infohash);
        }
    }

    public Item findCategory(Item anthology) {
        // Returns the first item related to the anthology through CATEGORY_TO_ANTHOLOGY. At least
        // one such item must exist, or iterator().next() throws NoSuchElementException.
        RelationshipType relType = RelationshipTypeEnum.CATEGORY_TO_ANTHOLOGY.getType();
        Collection<Item> items = getRelationships().getItems(relType, anthology);
        return items.iterator().next();
    }

    @Override
    public Collection<Item> findCategory(ContentTypeEnum contentType) {
        // Returns the bucket for this content type as filled by the category handlers.
        return this.contentTypeMap.values(contentType);
    }

    @Override
    public Item findAnthology(ContentTypeEnum contentType, String name, int year,
            LocaleId localeId) {
        Item item = null;
        // Rebuilds the key exactly as createAnthologyKey does. Any locale other than RU_RU or
        // EN_US falls through the switch and returns null.
        String key = createKey(contentType, name, year);
        switch (localeId) {
            case RU_RU:
                item = anthologyRusMap.get(key);
                break;
            case EN_US:
                item = anthologyEngMap.get(key);
                break;
        }
        return item;
    }

    /**
     * Returns true when the item is the main item or is already present in this model by id.
     * copyToCommand adds related items to the pack only when this returns false.
     */
    protected boolean checkItem(Long ownItemId, Item item) {
        if (ownItemId.equals(item.getId())) {
            return true;
        }
        Item byId = this.getItems().getById(item.getId());
        if (byId != null) {
            return true;
        }
        return false;
    }

    /**
     * Adds the main item first, then walks its relationships in the given model. A null
     * relTypesToSkip skips no types. For each relationship, an endpoint is added only when
     * checkItem reports it as neither the main item nor already in this model, and the
     * relationship itself is always added after its endpoints.
     */
    public void copyToCommand(Item item,
                              AnthologyModel model,
                              AnthologyCommandPack commandPack,
                              Set<Long> relTypesToSkip) {
        log.debug("Add main item {}", item);
        commandPack.addItem(item);
        Long itemId = item.getId();
        Collection<Relationship> anthologyRelationships = model.getRelationships()
                .getByItem(itemId);
        for (Relationship relationship : anthologyRelationships) {
            if (relTypesToSkip != null && relTypesToSkip.contains(relationship.getTypeId())) {
                continue;
            }
            if (!checkItem(itemId, relationship.getFromItem())) {
                log.debug("Add from item {} relationfip {}", relationship.getFromItem(),
                        relationship);
                commandPack.addItem(relationship.getFromItem());
            }
            if (!checkItem(itemId, relationship.getToItem())) {
                log.debug("Add to item {} relationfip {}", relationship.getToItem(), relationship);
                commandPack.addItem(relationship.getToItem());
            }
            log.debug("Add relationfip {}", relationship);
            commandPack.addRelationship(relationship);
        }
    }

    public ContentTypeEnum getSubscriptionContentType(Item subscription) {
        // Follows the subscription to its anthology and decodes its content-type ordinal. Returns
        // null when there is no anthology or it has no content-type property.
        Item anthology = getSubscribedAnthology(subscription);
        if (anthology == null) {
            return null;
        }
        ItemProperty contentTypeProperty = anthology
                .getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        if (contentTypeProperty == null) {
            return null;
        }
        return ContentTypeEnum.values()[contentTypeProperty.getIntegerValue()];
    }

    /**
     * Uses only the first SUBSCRIPTION_TO_ANTHOLOGY relationship and returns its to-side item. It
     * logs a warning and returns null when there is none, and logs but still returns null when
     * that item is null.
     */
    public Item getSubscribedAnthology(Item subscription) {
        Collection<Relationship> subscriptionsRelationships = relationships.getByTypeAndItem(
                subscription, RelationshipTypeEnum.SUBSCRIPTION_TO_ANTHOLOGY.getId());
        if (subscriptionsRelationships == null || subscriptionsRelationships.isEmpty()) {
            log.warn("subscription {} without relationship to anthology", subscription.getId());
            return null;
        }
        Relationship relationship = subscriptionsRelationships.iterator().next();
        Item anthology = relationship.getToItem();
        if (anthology == null) {
            log.warn("relationship {}  from subscription {} to null anthology", relationship.getId(),
                    subscription.getId());
        }
        return anthology;
    }

    /**
     * Collects the to-side item of each SUBSCRIPTION_TO_SHARE relationship; the result is an empty
     * list, never null, when there are none.
     */
    public List<Item> getSubscribedShares(Item subscription) {
        List<Item> res = new ArrayList<Item>();
        Collection<Relationship> subscriptionsRelationships = relationships.getByTypeAndItem(
                subscription, RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE.getId());
        if (subscriptionsRelationships == null || subscriptionsRelationships.isEmpty()) {
            return res;
        }
        for (Relationship relationship : subscriptionsRelationships) {
            res.add(relationship.getToItem());
        }
        return res;
    }

    public List<Item> getSharesByAnthology(Item anthology) {
        List<Item> res = new ArrayList<Item>();
        // Returns null for an item that is not an anthology, but an empty list for an anthology
        // without shares, so callers can tell the two cases apart.
        if (ItemTypeEnum.ANTHOLOGY.getId().longValue() != anthology.getTypeId().longValue()) {
            return null;
        }
        Collection<Relationship> anthologiesRelationships = this.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId());
        if (anthologiesRelationships == null || anthologiesRelationships.isEmpty()) {
            return res;
        }
        for (Relationship relationship : anthologiesRelationships) {
            res.add(relationship.getToItem());
        }
        return res;
    }

    /**
     * Subscriptions sit on the from side of SUBSCRIPTION_TO_ANTHOLOGY, so the from items are
     * collected. The result is null for a non-anthology item and empty when there are none.
     */
    public List<Item> getSubscriptionsByAnthology(Item anthology) {
        List<Item> res = new ArrayList<Item>();
        if (ItemTypeEnum.ANTHOLOGY.getId().longValue() != anthology.getTypeId().longValue()) {
            return null;
        }
        Collection<Relationship> relationships = this.getRelationships().getByTypeAndItem(anthology,
                RelationshipTypeEnum.SUBSCRIPTION_TO_ANTHOLOGY.getId());
        if (relationships == null || relationships.isEmpty()) {
            return res;
        }
        for (Relationship relationship : relationships) {
            res.add(relationship.getFromItem());
        }
        return res;

    }

    /**
     * Subscriptions sit on the from side of SUBSCRIPTION_TO_SHARE, so the from items are
     * collected. The result is null when the id is not a share and empty when no subscriptions
     * link to it.
     */
    public List<Item> getSubscriptionsByShareId(Long shareId) {
        Item share = this.getItems().getById(shareId);
        if (share.getTypeId().longValue() != ItemTypeEnum.SHARE.getId().longValue()) {
            return null;
        }
        List<Item> res = new ArrayList<Item>();
        Collection<Relationship> relationships = this.getRelationships().getByTypeAndItem(share,
                RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE.getId());
        if (relationships == null || relationships.isEmpty()) {
            return res;
        }
        for (Relationship relationship : relationships) {
            res.add(relationship.getFromItem());
        }
        return res;
    }

    private void onDeleteSubscriptionItem(Item item) {
        // Tries the removal under every user key instead of recomputing the owner, so the
        // subscription leaves whichever bucket holds it.
        Iterator<Long> iterator = subscriptionsByUserId.keySet().iterator();
        while (iterator.hasNext()) {
            subscriptionsByUserId.remove(iterator.next(), item);
        }
        // The comparator matches by id, so this removes the stored entry even if the event carries
        // another instance.
        newHitSubscriptions.remove(item);
    }

    private void onAddSubscriptionItem(Item item) {
        // A subscription joins the new-hits set when its source property equals the NEW_HITS name,
        // ignoring case. Every subscription is also grouped under its creator's id.
        ItemProperty property = item.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId());
        if (property != null
                && CategoryTypeEnum.NEW_HITS.name().equalsIgnoreCase(property.getValue())) {
            newHitSubscriptions.add(item);
        }
        if (ItemTypeEnum.SUBSCRIPTION.getId().longValue() == item.getTypeId().longValue()) {
            subscriptionsByUserId.put(item.getCreatedUserId(), item);
        }
    }
}
