/*
 * Singleton in-memory anthology model for the client that extends ContentAnthologyModel and keeps
 * two side indexes in step through the inherited add, update and delete hooks. One holds the
 * categories flagged for the main page, keyed by item id. The other maps a series key built from
 * content type and lowercased names to anthology item ids, which findSeasons reads.
 * buildMiniAnthologyModel copies an anthology and all or some of its shares into a
 * MiniAnthologyModel from the application context and attaches cover images loaded from the image
 * storage. init registers listeners once injection is done.
 */
package tv.tz.client.anthology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.server.modelstorage.IImageStorage;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

@Named
@Singleton
public class ClientAnthologyModel extends ContentAnthologyModel {
    private final static Logger log = LoggerFactory.getLogger(ClientAnthologyModel.class);
    /**
     * Categories whose CATEGORY_FOR_MAIN_PAGE property is true, keyed by item id.
     */
    private Map<Long, Item> mainPageCategoris = new HashMap<>();
    /**
     * Series key from createSeriesKey to the ids of anthology items that produced it; several
     * items may share one key.
     */
    private MultiValueHashMap<String, Long> anthologySerialsKeys = new MultiValueHashMap<>();
    @Inject
    private IImageStorage imageStorage;

    @Override
    protected void onAddAnthologyItem(Item item) {
        super.onAddAnthologyItem(item);
        addSeriesContent(item);
    }

    @Override
    protected void onAddCategoryItem(Item item) {
        super.onAddCategoryItem(item);
        if (isMainPageCategory(item)) {
            mainPageCategoris.put(item.getId(), item);
        }
    }

    @Override
    protected void onUpdateCategoryItem(Item item) {
        super.onUpdateCategoryItem(item);
        // The old entry is removed first, so a category that lost its main-page flag drops out;
        // calling this.onAddCategoryItem puts it back only if it is still flagged, and also runs
        // the parent's add hook after its update hook.
        mainPageCategoris.remove(item.getId());
        this.onAddCategoryItem(item);
    }

    @Override
    protected void onDeleteCategoryItem(Item item) {
        super.onDeleteCategoryItem(item);
        mainPageCategoris.remove(item.getId());
    }

    public String getShareInfoHash(Long itemId) {
        Item item = getItems().getById(itemId);
        ItemProperty infohashProperty = item.getProperty(ItemPropertyTypeEnum.INFOHASH.getId());
        // Returns null when the item has no INFOHASH property.
        if (infohashProperty == null) {
            return null;
        }
        return infohashProperty.getValue();
    }

    public ContentTypeEnum getShareContentType(Long itemId) {
        Item anthology = this.getAnthologyByIdOtShareId(itemId);

        if (anthology == null) {
            log.warn("Item not found {}", itemId);
            return null;
        }

        ItemProperty contentTypeItemProperty = anthology.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        // The content type is stored as an ordinal into ContentTypeEnum.values(); the property
        // must be present or this throws.
        return ContentTypeEnum.values()[contentTypeItemProperty.getIntegerValue()];
    }

    public String getAnthologyNameByShareId(Long itemId) {
        Item item = getItems().getById(itemId);
        String name = null;
        // When the id points at an anthology item, the name is read from the first item related to
        // it by ANTOLOGY_TO_SHARE; otherwise from the item itself. An anthology with no related
        // item makes next() throw NoSuchElementException.
        if (item.getTypeId().equals(ItemTypeEnum.ANTHOLOGY.getId())) {
            Collection<Item> anthologyItems = getRelationships()
                    .getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), item);
            item = anthologyItems.iterator().next();
        }
        ItemProperty property = item.getProperty(ItemPropertyTypeEnum.NAME.getId());
        name = property.getValue();
        return name;
    }

    @PostConstruct
    public void init() {
        this.registerListeners();
    }

    public MiniAnthologyModel createMiniModel() {
        MiniAnthologyModel miniAnthologyModel = AplicationContextHolder.getBean(MiniAnthologyModel.class);
        return miniAnthologyModel;
    }

    public MiniAnthologyModel buildMiniAnthologyModel(Long itemId) {
        return buildMiniAnthologyModel(itemId, null);
    }

    public MiniAnthologyModel buildMiniAnthologyModel(Long itemId, List<Long> sharesId) {
        // The id is first resolved to its anthology id, and the anthology item is copied in before
        // its shares.
        Long anthologyId = getAnthologyId(itemId);
        Item item = getItems().getById(anthologyId);

        MiniAnthologyModel miniAnthologyModel = this.createMiniModel();
        miniAnthologyModel.setAnthologyId(anthologyId);
        copy(item, miniAnthologyModel);

        // Shares are read from the mini model after the anthology copy, so only shares that copy
        // placed there are candidates. A null sharesId keeps every share; with sharesId [5] and
        // shares 5 and 7, only share 5 is copied again.
        Collection<Item> shares = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());
        for (Item share : shares) {
            if (sharesId != null && !sharesId.contains(share.getId())) {
                continue;
            }

            copy(share, miniAnthologyModel);
        }
        this.setCovers(miniAnthologyModel);
        return miniAnthologyModel;
    }

    public boolean isItemDeleted(Item item) {
        if (item.getStatusId() == null) {
            return false;
        }

        // The status id is compared with the ordinal of DELETED; a null status counts as not
        // deleted.
        if (item.getStatusId().longValue() != ContentStatusEnum.DELETED.ordinal()) {
            return false;
        }
        return true;
    }

    public List<Item> getCategoryItems(ContentTypeEnum contentType) {
        List<Item> list = new ArrayList<>();
        // A null content type yields an empty list; otherwise a new list copies the findCategory
        // result, so callers may change it.
        if (contentType == null) {
            return list;
        }
        list.addAll(this.findCategory(contentType));
        return list;
    }

    public List<Item> getMainPageCategoryItems() {
        ArrayList<Item> res = new ArrayList<>(mainPageCategoris.values());
        // Sorts ascending by the CONTENT_TYPE ordinal; with ordinals 3 and 1 the compare gives 3 -
        // 1 = 2, so the category with 1 comes first. Every main-page category must carry that
        // property or the compare throws.
        Collections.sort(res, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                int ordinal1 = o1.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId()).getIntegerValue();
                int ordinal2 = o2.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId()).getIntegerValue();
                return ordinal1 - ordinal2;
            }
        });

        return res;
    }

    private boolean isMainPageCategory(Item item) {
        ItemProperty itemProperty = item.getProperty(ItemPropertyTypeEnum.CATEGORY_FOR_MAIN_PAGE.getId());
        // A missing flag property means the category is not on the main page.
        if (itemProperty == null) {
            return false;
        }
        return itemProperty.getBooleanValue();
    }

    private void setCovers(MiniAnthologyModel miniModel) {
        // Each cover id that is set is loaded from storage. A found image is added even when its
        // bytes are null; that case only logs a warning.
        if (miniModel.getSmalCoverId() != null) {
            Long imagelId = miniModel.getSmalCoverId();
            ImageModel imageModel = imageStorage.getImageModelById(imagelId, true);
            if (imageModel != null) {
                byte[] image = imageModel.getImgByte();
                if (image == null) {
                    log.warn("Exception on load image for small cover with localId=" + imagelId);
                }
                miniModel.addImage(imageModel);
            }
        }
        if (miniModel.getLargeCoverId() != null) {
            Long imageId = miniModel.getLargeCoverId();
            ImageModel imageModel = imageStorage.getImageModelById(imageId, true);
            if (imageModel != null) {
                byte[] image = imageModel.getImgByte();
                if (image == null) {
                    log.warn("Exception on load image for large cover with localId=" + imageId);
                }
                miniModel.addImage(imageModel);
            }
        }
    }

    /**
     * Returns null, not an empty list, when no key can be built or nothing is stored under it.
     * Otherwise it returns the item for every stored id, which includes the argument itself if it
     * was already added.
     */
    public List<Item> findSeasons(Item newAnthology) {
        String key = createSeriesKey(newAnthology);
        if (key == null) {
            return null;
        }
        Collection<Long> values = anthologySerialsKeys.values(key);
        if (values.isEmpty()) {
            return null;
        }

        List<Item> res = new ArrayList<>();
        for (Long itemId : values) {
            res.add(this.getItems().getById(itemId));
        }
        return res;
    }

    private void addSeriesContent(Item item) {
        // Only anthology items get a series key.
        if (ItemTypeEnum.ANTHOLOGY.getId().longValue() != item.getTypeId().longValue()) {
            return;
        }

        String key = createSeriesKey(item);
        if (key != null) {
            anthologySerialsKeys.put(key, item.getId());
        }
    }

    /**
     * The key is the content type ordinal, an underscore, then each non-null localized name
     * lowercased and followed by an underscore; ordinal 2 with names Lost and LOST gives
     * 2_lost_lost_. It is null when the content type is missing or MOVIES. The NAME property must
     * be present.
     */
    private String createSeriesKey(Item item) {
        ItemProperty property = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        if (property == null) {
            return null;
        }
        ContentTypeEnum contentType = ContentTypeEnum.values()[property.getIntegerValue()];
        if (ContentTypeEnum.MOVIES == contentType) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(contentType.ordinal());
        sb.append("_");

        ItemProperty nameProperty = item.getProperty(ItemPropertyTypeEnum.NAME.getId());
        for (String value : nameProperty.getLocales()) {
            if (value != null) {
                sb.append(value.toLowerCase());
                sb.append("_");
            }
        }
        return sb.toString();
    }
}
