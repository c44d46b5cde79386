/*
 * Holds one anthology's share of client data: its items, relationships, cover and screenshot
 * images, torrent bytes, extra data per share, and display figures such as rating and comment
 * count. splitByAnthologyList and splitByAnthologyListForMainPage cut a larger model into one
 * instance per anthology item. Each child comes from clientAnthologyModel.createMiniModel and is
 * filled by the inherited copy. Its image maps are then filled by looking ids up in this model's
 * maps, and the children are sorted by anthology weight. Most accessors read typed properties of
 * the anthology item found by anthologyId, or of share items, so anthologyId (and currentShareId
 * for share lookups) must be set before they are called.
 */
package tv.tz.client.anthology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.dto.client.DtoShareExtData;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.AnthologyModel;
import tv.tzf.anthology.model.RelationshipModel;
import tv.tzf.anthology.type.RelationshipType;

/**
 * Данные по конкретной антологии: элементы, связи, картинки, торренты.
 */
@Named
@Scope("prototype")
public class MiniAnthologyModel extends AnthologyModel{
	
	private static final Logger log = LoggerFactory.getLogger(MiniAnthologyModel.class);
	/**
	 * Id of the item treated as this model's anthology. getAnthology, getContentType,
	 * getAnthologyProperty, getAddingTime, the recommendation lists and toString all resolve it,
	 * so it must name a held item first.
	 */
	private Long anthologyId;
	/**
	 * Share read by the one-argument getShareProperty and getInfohash; when no held item has this
	 * id, both return null.
	 */
	private Long currentShareId;
	/**
	 * Extra data per share, keyed by share id; replaced wholesale by setShareExtData and read by
	 * id through getShareExtData.
	 */
	private Map<Long, DtoShareExtData> shareExtData = new HashMap<Long, DtoShareExtData>();
	//Только нужные картинки. Кавер, скриншоты.
	private Map<Long, ImageModel> images = new HashMap<Long, ImageModel>();
	/**
	 * Screenshot images keyed by catalog id, filled from a source map by the two-argument
	 * setScreenshots or replaced by the one-argument overload.
	 */
	private Map<Long, ImageModel> screenshots = new HashMap<Long, ImageModel>();
	private Float rating;
	private Float ownRating;
	private int countComments;
	private Long downloads;
	private ContentStatusEnum contentStatus;
	/**
	 * Raw torrent file contents keyed by share id.
	 */
	private Map<Long,byte[]> torrentBytes = new HashMap<Long, byte[]>();
	private String lastComment;
	
	/**
	 * Parent client model: it creates the child instances in splitByItem and copyModel, and
	 * findItem falls back to its items.
	 */
	@Inject
	private ClientAnthologyModel clientAnthologyModel;
	
	/**
	 * Relationship store returned by the getRelationships override; removeItem, the like checks,
	 * the preferred-share filter and copyModel all go through it.
	 */
	@Inject
	private MiniRelationshipModel relationships;
	
	public Long getAnthologyId() {
		return anthologyId;
	}
	public void setAnthologyId(Long anthologyId) {
		this.anthologyId = anthologyId;
	}
	
	/**
	 * Relationships of the item are dropped before the item itself, so no relationship stays
	 * attached to an item this model no longer holds.
	 */
	public void removeItem(Long id) {
		Item item = getItems().getById(id);
		getRelationships().remove(item, null);
		this.items.remove(id);
	}
	
	/**
	 * A local hit wins; otherwise the parent client model's items are searched, so ids outside
	 * this anthology can still resolve.
	 */
	@Override
	public Item findItem(Long id) {
		Item byId = getItems().getById(id);
		if(byId != null){
			return byId;
		}
		return clientAnthologyModel.getItems().getById(id);
	}

	/**
	 * Builds one child per anthology item held here and returns them ordered by weight.
	 */
	public List<MiniAnthologyModel> splitByAnthologyList(){
		ArrayList<MiniAnthologyModel> res = new ArrayList<MiniAnthologyModel>();
		Collection<Item> Antologies = getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
		for (Item item : Antologies) {
			MiniAnthologyModel miniAnthologyModel = splitByItem(item);
			res.add(miniAnthologyModel);
			//Добавляем экранки
			Collection<Item> antologies = miniAnthologyModel.getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
			for (Item antology : antologies) {
				miniAnthologyModel.setImage(images, antology);
				miniAnthologyModel.setScreenshots(screenshots, antology);
			}
			// Share items are scanned too, so covers and screenshots attached to shares also end
			// up in the child.
			Collection<Item> shares = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());
			for (Item share : shares) {
				miniAnthologyModel.setImage(images, share);
				miniAnthologyModel.setScreenshots(screenshots, share);
			}
		}
		
		 
		//Нужно отсортировать антологии. Например, гарри поттерос
		sortMiniModels(res);
		return res;
	}
	
	/**
	 * Main-page variant: each child receives only the large cover of its anthology items, and no
	 * screenshots.
	 */
	public List<MiniAnthologyModel> splitByAnthologyListForMainPage(){
		ArrayList<MiniAnthologyModel> res = new ArrayList<MiniAnthologyModel>();
		Collection<Item> Antologies = getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
		for (Item item : Antologies) {
			MiniAnthologyModel miniAnthologyModel = splitByItem(item);
			res.add(miniAnthologyModel);
			//Добавляем большие постеры
			Collection<Item> antologies = miniAnthologyModel.getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
			for (Item antology : antologies) {
				miniAnthologyModel.setLargeCovers(images, antology);
			}
		}
		
		 
		//Нужно отсортировать антологии. Например, гарри поттерос
		sortMiniModels(res);
		return res;
	}

	/**
	 * Picks the single large cover id from the COVERS property value and copies that image from
	 * the given map into this instance's images. A missing property, value or image leaves the map
	 * unchanged.
	 */
	private void setLargeCovers(Map<Long, ImageModel> imagesById, Item item) {
		//Нужно вытащить большой постер.
		ItemProperty property = item.getProperty(ItemPropertyTypeEnum.COVERS.getId());
		if(property == null || property.getValue() == null){
			return;
		}
		Long largeCoverId = ImagesPropertyHelper.getLargeCover(property.getValue());
		ImageModel imageModel = imagesById.get(largeCoverId);
		if(imageModel != null){
			images.put(imageModel.getCatalogId(), imageModel);
		}
	}
	
	/**
	 * Создаёт мини-модель для указанного элемента антологии.
	 * @param item элемент антологии
	 * @return новая мини-модель с данными элемента
	 */
	public MiniAnthologyModel splitByItem(Item item) {
		// The child is filled by the inherited copy from this model's data for the given item,
		// after its anthologyId is set to that item's id.
		MiniAnthologyModel miniAnthologyModel = clientAnthologyModel.createMiniModel();
		miniAnthologyModel.setAnthologyId(item.getId());
		this.copy(item, miniAnthologyModel);
		
		return miniAnthologyModel;
	}

	/**
	 * Unlike setLargeCovers, every cover id parsed from COVERS is copied, and screenshots are
	 * added as well. Ids with no entry in the source map are skipped.
	 */
	private void setImage(Map<Long, ImageModel> imagesById, Item item) {
		ItemProperty coverProperty = item.getProperty(ItemPropertyTypeEnum.COVERS.getId());
		if(coverProperty == null || coverProperty.getValue() == null){
			return;
		}
		List<Long> covers = ImagesPropertyHelper.getCovers(coverProperty.getValue());
		for (Long coverId : covers) {
			ImageModel imageModel = imagesById.get(coverId);
			if(imageModel != null){
				images.put(imageModel.getCatalogId(), imageModel);
			}
		}
		setScreenshots(imagesById, item);
	}
	
	/**
	 * Small and large screenshot ids are merged into one map keyed by the image's catalog id, so
	 * an image listed in both lists is stored only once.
	 */
	private void setScreenshots(Map<Long, ImageModel> imagesById, Item item) {
		ItemProperty screenshotsProperty = item.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
		if(screenshotsProperty == null || screenshotsProperty.getValue() == null){
			return;
		}
		List<Long> smallScreenId = ImagesPropertyHelper.getSmallScreenshots(screenshotsProperty.getValue());
		if(smallScreenId != null){
			for (Long id : smallScreenId) {
				ImageModel imageModel = imagesById.get(id);
				if(imageModel != null){
					screenshots.put(imageModel.getCatalogId(), imageModel);
				}
			}
		}
		List<Long> largeScreenId = ImagesPropertyHelper.getLargeScreenshots(screenshotsProperty.getValue());
		if(largeScreenId != null){
			for (Long id : largeScreenId) {
				ImageModel imageModel = imagesById.get(id);
				if(imageModel != null){
					screenshots.put(imageModel.getCatalogId(), imageModel);
				}
			}
		}
	}
	
	/**
	 * The CONTENT_TYPE property's integer is used as an index into ContentTypeEnum.values(); for
	 * example 0 gives the first constant. A missing anthology, a missing property or an index out
	 * of range throws inside the try block, is logged, and yields MOVIES.
	 */
	public ContentTypeEnum getContentType(){
		try {
			Item anthology = getItems().getById(anthologyId);
			return ContentTypeEnum.values()[anthology.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId()).getIntegerValue()];
		} catch (Exception e) {
			log.error("Error:", e);
			return ContentTypeEnum.MOVIES;
		}
	}
	
	/**
	 * Returns null when getSmalCoverId yields null, unless an image happens to be stored under a
	 * null key.
	 */
	public ImageModel getSmalCover(){
		return images.get(getSmalCoverId());
	}
	
	public ImageModel getLargerCover() {
		return images.get(getLargeCoverId());
	}
	
    /**
     * Any exception while reading the anthology's COVERS property is turned into null: no
     * anthology, no property, or a value the helper cannot parse.
     */
    public Long getSmalCoverId(){
    	try {
    		Item anthology = getAnthology();
			ItemProperty itemCover = anthology.getProperty(ItemPropertyTypeEnum.COVERS.getId());
			String value = itemCover.getValue();
			Long smallCovers = ImagesPropertyHelper.getSmallCovers(value);
			return smallCovers;
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Same path as getSmalCoverId, but it extracts the large cover id.
     */
    public Long getLargeCoverId(){
    	try {
    		Item anthology = getAnthology();
			ItemProperty itemCover = anthology.getProperty(ItemPropertyTypeEnum.COVERS.getId());
			String value = itemCover.getValue();
			Long covers = ImagesPropertyHelper.getLargeCover(value);
			return covers;
		} catch (Exception e) {
			return null;
		}
    }
    
    
    /**
     * Reads the SCREENSHOTS property of the first share in the collection's iteration order. With
     * no shares, iterator().next() throws NoSuchElementException, which is caught and returns
     * null.
     */
    public List<Long> getSmalScreenshotId(){
    	try {
    		Collection<Item> byType = getItems().getByType(ItemTypeEnum.SHARE.getId());
    		Item anthology = byType.iterator().next();
			ItemProperty itemScreen = anthology.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
			String value = itemScreen.getValue();
			List<Long> smallScreens = ImagesPropertyHelper.getSmallScreenshots(value);
			return smallScreens;
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Mirrors getSmalScreenshotId for the large screenshot list, with the same null result on any
     * failure.
     */
    public List<Long> getLargeScreenshotId(){
    	try {
    		Collection<Item> byType = getItems().getByType(ItemTypeEnum.SHARE.getId());
    		Item anthology = byType.iterator().next();
			ItemProperty itemScreen = anthology.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
			String value = itemScreen.getValue();
			List<Long> smallScreens = ImagesPropertyHelper.getLargeScreenshots(value);
			return smallScreens;
		} catch (Exception e) {
			return null;
		}
    }
	
	/**
	 * The cast requires the relationship store to return a List; any other Collection type makes
	 * this throw ClassCastException.
	 */
	public List<Item> getItemsByRelationType(Long relationTypeId, Item item){
		RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(relationTypeId);
		Collection<Item> items = getRelationships().getItems(relationshipType, item);
		return (List<Item>) items;
	}
	
	public Map<Long, ImageModel> getImages() {
		return images;
	}

	/**
	 * Returns null when currentShareId names no held item or the share lacks the property.
	 */
	public String getShareProperty(Long propertyTypeId){
		Item shareItem = getItems().getById(currentShareId);
		if(shareItem == null){
			return null;
		}
		ItemProperty property  = shareItem.getProperty(propertyTypeId);
		return property == null ? null : property.getValue();
	}
	
	/**
	 * Unlike the one-argument form, the share must be held here; an unknown id leads to a
	 * NullPointerException on getProperty.
	 */
	public String getShareProperty(Long shareId, Long propertyTypeId){
		Item shareItem = getItems().getById(shareId);
		ItemProperty property  = shareItem.getProperty(propertyTypeId);
		return property == null ? null : property.getValue();
	}
	
	/**
	 * The anthology item must resolve from anthologyId, otherwise getProperty is called on null.
	 */
	public String getAnthologyProperty(Long propertyId){
		Item shareItem = getItems().getById(anthologyId);
		ItemProperty property  = shareItem.getProperty(propertyId);
		return property == null ? null : property.getValue();
	}
	
	public String getAnthologyName(){
		return getAnthologyProperty(ItemPropertyTypeEnum.NAME.getId());
	}
	
	public String getInfohash(){
		return getShareProperty(ItemPropertyTypeEnum.INFOHASH.getId());
	}
	
	public String getInfohash(Long shareId){
		return getShareProperty(shareId, ItemPropertyTypeEnum.INFOHASH.getId());
	}
	
	/**
	 * The anthology item's creation time; anthologyId must resolve to a held item.
	 */
	public long getAddingTime(){
		Item anthology = getItems().getById(anthologyId);
		return anthology.getCreatedDate();
	}

	public void setRating(Float rating) {
		this.rating = rating;
	}
	
	public void setOwnRating(Float ownRating) {
		this.ownRating = ownRating;
	}
	public void setCommentsCount(int countComments) {
		this.countComments = countComments;
	}
	
	public void setDownloads(Long downloads) {
		this.downloads = downloads;
	}

	public void setContentStatus(ContentStatusEnum contentStatus) {
		this.contentStatus = contentStatus;
	}

	public void setLastComment(String lastComment) {
		this.lastComment = lastComment;
	}

	public int getCountComments() {
		return countComments;
	}
	
	
	public void setCountComments(int countComments) {
		this.countComments = countComments;
	}

	public Float getRating() {
		return rating;
	}
	
	public Float getOwnRating() {
		return ownRating;
	}
	
	/**
	 * With no share items the result is 0 whatever was stored; otherwise the stored value is
	 * returned, which may still be null.
	 */
	public Long getDownloads() {
		if(getShares().isEmpty()){
			return 0L;
		}
		return downloads;
	}

	public ContentStatusEnum getContentStatus() {
		return contentStatus;
	}

	public String getLastComment() {
		return lastComment;
	}

	public List<Long> getSmalScreenShots(){
		return new LinkedList<Long>();
	}
	
	//Id раздачи с самым поздним временем одобрения
	public Long getLastAddedShare(){
		Collection<Item> shares = getItems().getByType(ItemTypeEnum.SHARE.getId());
		Item lastAddedShare = null;
		// Starting from 0 with a >= test means a share approved at time 0 still qualifies, and on
		// equal times the later share in iteration order wins. For example, times 5, 9, 9 select
		// the third share. Shares without APPROVAL_TIME are ignored, and with none left the result
		// is null.
		Long lastDate = 0L;
		Long dateShare = null;
		Long shareId = null;
		if(shares != null){
			for(Item share : shares){
				ItemProperty property = share.getProperty(ItemPropertyTypeEnum.APPROVAL_TIME.getId());
				if(property != null){
					dateShare = property.getLongValue();
					if(dateShare >= lastDate){
						lastDate  = dateShare;
						lastAddedShare = share;
					}
				}
			}
			if(lastAddedShare != null){
				shareId = lastAddedShare.getId();
			}
			return shareId;
		}
		return shareId;
	}
	
	/**
	 * Returns null rather than an empty list when the share, its SCREENSHOTS property or the
	 * property value is absent.
	 */
	public List<Long> getSmalScreenShots(Long shareId){
		Item item = getItems().getById(shareId);
		List<Long> screens = null;
		if(item != null){
			ItemProperty itemScreens = item.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
			if(itemScreens != null){			
				String value = itemScreens.getValue();
				if(value != null){
					screens = ImagesPropertyHelper.getSmallScreenshots(value);
				}
			}
		}
		return screens;				
	}
	
	/**
	 * Same lookup as the small variant, but for the large screenshot ids, with null on any
	 * absence.
	 */
	public List<Long> getLargeScreenShots(Long shareId){
		Item item = getItems().getById(shareId);
		List<Long> screens = null;
		if(item != null){
			ItemProperty itemScreens = item.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
			if(itemScreens != null){			
				String value = itemScreens.getValue();
				if(value != null){
					screens = ImagesPropertyHelper.getLargeScreenshots(value);
                }
			}
		}
		return screens;				
	}
	
	public void setSmalScreenShots(List<Long> listSmallId){
	}
	
	public List<Long> getLargeScreenShots(){
		return new LinkedList<Long>();
	}
	
	public void setLargeScreenShots(List<Long> listLargeId){
	}

	public Map<Long, AbstractInfoField> getTags() {
		return null;
	}
	public ImageModel getOrigCover() {
		return null;
	}
	
	public Long getCurrentShareId() {
		return currentShareId;
	}
	public void setCurrentShareId(Long currentShareId) {
		this.currentShareId = currentShareId;
	}
	/**
	 * Returns the live map, so callers that change it change this model.
	 */
	public Map<Long, byte[]> getTorrents() {
		return torrentBytes;
	}

	public byte[] getTorrentBytes(Long shareId) {
		return torrentBytes.get(shareId);
	}

	/**
	 * Stores the given map by reference; later addTorrentBytes calls write into the caller's map.
	 */
	public void setTorrentBytes(Map<Long, byte[]> torrentBytes) {
		this.torrentBytes = torrentBytes;
	}
	
	/**
	 * Replaces any bytes already stored for the same share id.
	 */
	public void addTorrentBytes(Long shareId, byte[] torrentBytes) {
		this.torrentBytes.put(shareId, torrentBytes);
	}
	
	public DtoShareExtData getShareExtData(long shareId){
		return shareExtData.get(shareId);
	}
	
	/**
	 * Keyed by catalog id, so an image with an id already present replaces the earlier entry.
	 */
	public void addImage(ImageModel imageModel){
		this.images.put(imageModel.getCatalogId(), imageModel);
	}
	
	public Map<Long, DtoShareExtData> getShareExtData() {
		return shareExtData;
	}
	public void setShareExtData(Map<Long, DtoShareExtData> shareExtData) {
		this.shareExtData = shareExtData;
	}
	
	/**
	 * Ascending by anthology weight. For example, weights 3, 1, 2 give the order 1, 2, 3.
	 * Collections.sort is stable, so equal weights keep split order. Every model must resolve its
	 * anthology and have a non-null weight, otherwise compare throws.
	 */
	private void sortMiniModels(List<MiniAnthologyModel>  miniAnthologyModels){
		//Сортировка по полю weight
		Collections.sort(miniAnthologyModels, new Comparator<MiniAnthologyModel>(){
			@Override
			public int compare(MiniAnthologyModel o1, MiniAnthologyModel o2) {
				Integer weight1 = o1.getAnthology().getWeight();
				Integer weight2 = o2.getAnthology().getWeight();
				return weight1.compareTo(weight2);
			}});
	}

	public void setImages(Map<Long, ImageModel> images) {
		this.images = images;
	}

	@Override
	public Item findAnthology(ContentTypeEnum contentType, String name,
			int year, LocaleId localeId) {
		return null;
	}

	@Override
	public Collection<Item> findCategory(ContentTypeEnum contentType) {
		return null;
	}
	
	public Item getAnthology(){
		return items.getById(anthologyId);
	}
	
	/**
	 * Returns the first subscription item in collection order, or null when there is none.
	 */
	public Item getSubscription(){
		Collection<Item> subscriptions = items.getByType(ItemTypeEnum.SUBSCRIPTION.getId());
		if(subscriptions.isEmpty()){
			return null;
		}
		Item item = subscriptions.iterator().next();
		return item;
	}
	
	public Collection<Item> getShares(){
		return items.getByType(ItemTypeEnum.SHARE.getId());
	}
	
	/**
	 * True only when a subscription exists and its SUBSCRIPTION_SOURCE value matches the NEW_HITS
	 * constant name, ignoring case.
	 */
	public boolean isNewHitSubscription() {
		Item subscription = getSubscription();
		if(subscription == null){
			return false;
		}
		ItemProperty sourceProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId());
		if(sourceProperty == null){
			return false;
		}
		if(! sourceProperty.getValue().equalsIgnoreCase(CategoryTypeEnum.NEW_HITS.name())){
			return false;
		}
		return true;
	}

	/**
	 * Collects every anthology item except this model's own that has no LIKE relationship;
	 * getLikes returns the complement. For example, with own anthology A, liked B and plain C,
	 * this gives [C] and getLikes gives [B].
	 */
	public List<Item> getRecommendations(){
		List<Item> recommendations = new ArrayList<Item>();
		if(anthologyId == null){
			return recommendations;
		}
		Collection<Item> anthologies = getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
		for (Item anthology : anthologies) {
			if(anthology.getId().longValue() == anthologyId.longValue()){
				continue;
			}
			if(! getRelationships().getByTypeAndItem(anthology, RelationshipTypeEnum.LIKE.getId()).isEmpty()){
				continue;
			}
			recommendations.add(anthology);
		}
		return recommendations;
	}
	
	public List<Item> getLikes(){
		List<Item> recommendations = new ArrayList<Item>();
		if(anthologyId == null){
			return recommendations;
		}
		Collection<Item> anthologies = getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
		for (Item anthology : anthologies) {
			if(anthology.getId().longValue() == anthologyId.longValue()){
				continue;
			}
			if(getRelationships().getByTypeAndItem(anthology, RelationshipTypeEnum.LIKE.getId()).isEmpty()){
				continue;
			}
			recommendations.add(anthology);
		}
		return recommendations;
	}
	
	//Показываем кнопку подписки, если подписка есть и это не подписка на новинки/хиты.
	public boolean showSubscribedButton(){
		Item subscription = getSubscription();
		if(subscription == null){
			return false;
		}
		if(isNewHitSubscription()){
			return false;
		}
		return true;
	}
	
	//Существует ли активная подписка для пользователя по антологии
	public Item getSubscriptionByUserId(Long userId) {
		if(userId == null){
			return null;
		}
		Collection<Item> subscriptions = items.getByType(ItemTypeEnum.SUBSCRIPTION.getId());
		for (Item subscription : subscriptions) {
			// Subscriptions whose status equals the DELETED constant's ordinal are skipped.
			if(subscription.getStatusId() != null && subscription.getStatusId().longValue() == ContentStatusEnum.DELETED.ordinal()){
				continue;
			}
			// A creator id of -1 matches any user; otherwise the creator must equal the given
			// user. The first match in iteration order is returned.
			if(subscription.getCreatedUserId().longValue() != -1L && subscription.getCreatedUserId().longValue() != userId.longValue()){
				continue;
			}
			return subscription;
		}
		return null;
	}

	/**
	 * Keeps the shares that pass isPreferredQuality, in getShares order; an empty filter map keeps
	 * all of them.
	 */
	public List<Item> getPreferredShares(Map<Long, Set<Long>> preferredFilters) {
		List<Item> res = new ArrayList<Item>();
		Collection<Item> shares = getShares();
		for (Item item : shares) {
			if(isPreferredQuality(item, preferredFilters)){
				res.add(item);
			}
		}
		return res;
	}
	
	/**
	 * Each filter key is a relationship type id. A share must match every key (AND), and within a
	 * key any linked item id in the set is enough (OR). Null or empty sets, and relationship types
	 * whose source item type is not SHARE, are ignored.
	 */
	private boolean isPreferredQuality(Item share, Map<Long, Set<Long>> preferredFilters){
		boolean preferred;
		Set<Long> set;
		for(Long relationshipTypeId : preferredFilters.keySet()){
			preferred = false;
			set = preferredFilters.get(relationshipTypeId);
			if(set == null || set.isEmpty()){
				continue;
			}
			RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(relationshipTypeId);
			if(relationshipType.getFromItemType().getId().longValue() != ItemTypeEnum.SHARE.getId().longValue()){
				//Пока не обрабатываем
				continue;
			}
			// Example: filters {q:{1,2}, l:{5}} and a share linked to q-item 2 and l-item 7 give
			// true for q and false for l, so the share is rejected.
			Collection<Item> dictionaryItems = getRelationships().getItems(relationshipType, share);
			for(Item dictionary : dictionaryItems){
				// A share with no linked items for a filtered type leaves preferred false and is
				// rejected.
				preferred |= set.contains(dictionary.getId());
			}
			if(! preferred){
				return false;
			}
		}
		return true;
	}

	public ClientAnthologyModel getClientAnthologyModel() {
		return clientAnthologyModel;
	}
	
	@Override
	public RelationshipModel getRelationships() {
		return relationships;
	}

	/**
	 * True when the relationship store holds at least one LIKE relationship of any item.
	 */
	public boolean containsLikes() {
		if(! getRelationships().getByType(RelationshipTypeEnum.LIKE.getId()).isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * A subscription without the SUBSCRIPTION_VIEWED property counts as not viewed; false is
	 * returned only when there is no subscription or the flag is true.
	 */
	public boolean containsNotViewedSubscription(){
		Item subscription = getSubscription();
		if(subscription == null){
			return false;
		}
		ItemProperty viewedProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId());
		if(viewedProperty == null){
			return true;
		}
		if(viewedProperty.getBooleanValue()){
			return false;
		}
		return true;
	}

	/**
	 * Serial as soon as any share has a non-empty LIST_OF_EPISODES value; a property with a null
	 * value would throw here.
	 */
	public boolean isSerialContent() {
		Collection<Item> shares = getShares();
		for (Item item : shares) {
			ItemProperty episodesProperty = item.getProperty(ItemPropertyTypeEnum.LIST_OF_EPISODES.getId());
			if(episodesProperty != null && ! episodesProperty.getValue().isEmpty()){
				return true;
			}
		}
		return false;
	}
	
	public String getImagesHash(Long key){
		return "38B11F9A5119CA6896F7015FCB0B9C7C.jpeg";
	}
	
	/**
	 * Builds a new instance from the parent model and copies every field. The maps are new
	 * HashMaps holding the same entries, so ImageModel objects, extra-data objects and torrent
	 * byte arrays stay shared with this model.
	 */
	public MiniAnthologyModel copyModel(){
		MiniAnthologyModel miniAnthologyModel = clientAnthologyModel.createMiniModel();
		miniAnthologyModel.anthologyId = anthologyId;
		miniAnthologyModel.currentShareId = currentShareId;
		miniAnthologyModel.shareExtData = new HashMap<Long, DtoShareExtData>(shareExtData);
		miniAnthologyModel.images = new HashMap<Long, ImageModel>(images);
		miniAnthologyModel.screenshots = new HashMap<Long, ImageModel>(screenshots);
		miniAnthologyModel.rating = rating;
		miniAnthologyModel.ownRating = ownRating;
		miniAnthologyModel.countComments = countComments;
		miniAnthologyModel.downloads = downloads;
		miniAnthologyModel.contentStatus = contentStatus;
		miniAnthologyModel.torrentBytes = new HashMap<Long, byte[]>(torrentBytes);
		miniAnthologyModel.lastComment = lastComment;
		// Items are copied type by type over ItemTypeEnum, so only items reachable through one of
		// its ids are carried over.
		for(ItemTypeEnum itemTypeEnum : ItemTypeEnum.values()){
			Collection<Item> items2 = items.getByType(itemTypeEnum.getId());
			if(items2 != null){
				for(Item item : items2) {
					miniAnthologyModel.items.add(item);
				}
			}
		}
		// Relationships are copied the same way, type by type over RelationshipTypeEnum.
		for(RelationshipTypeEnum relationshipTypeEnum : RelationshipTypeEnum.values()){
			Collection<Relationship> relationships = this.relationships.getByType(relationshipTypeEnum.getId());
			if(relationships != null && ! relationships.isEmpty()){
				for(Relationship relationship : relationships){
					miniAnthologyModel.relationships.add(relationship);
				}
			}
		}
		return miniAnthologyModel;
		
	}
	
	@Override
	public String toString() {
		// Calls getAnthologyName, so anthologyId must resolve to a held item or this throws.
		return "MiniAnthologyModel [anthologyId=" + anthologyId
				+ ", currentShareId=" + currentShareId
				+ ", getAnthologyName()=" + getAnthologyName()
				+ ", getInfohash()=" + getInfohash() + "]";
	}
	
	public Map<Long, ImageModel> getScreenshots() {
		return screenshots;
	}
	
	/**
	 * Public overload that replaces the screenshot map by reference, unlike the private
	 * two-argument form that adds to it.
	 */
	public void setScreenshots(Map<Long, ImageModel> createModels) {
		this.screenshots = createModels;
	}
}
