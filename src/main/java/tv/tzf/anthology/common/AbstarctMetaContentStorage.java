/*
 * Base class for services that change content items through command packs. Each write method looks
 * up an Item in the injected ContentAnthologyModel, records create, update or delete commands in a
 * new AnthologyCommandPack tagged with the user id, and passes the pack to
 * AnthologySyncManager.processCommandPack. The read methods (screenshots, categories, share ids)
 * query the same model directly and build no pack. The screenshot writers lock on the Item
 * instance, so calls that lock the same instance read, rebuild and send its screenshot string one
 * after another.
 */
package tv.tzf.anthology.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.RelationshipType;

public abstract class AbstarctMetaContentStorage {

	private static final Logger log = LoggerFactory
			.getLogger(AbstarctMetaContentStorage.class);
	
	/**
	 * These three fields are filled only by the injection container; an instance created with
	 * plain new leaves them null, and every method below dereferences them.
	 */
	@Inject
	protected TypeModel typeModel;
	@Inject
	protected ContentAnthologyModel anthologyModel;
	@Inject
	protected AnthologySyncManager anthologySyncManager;
	
	
	public AbstarctMetaContentStorage() {
		
	}
	
	public void init() throws IOException{
		
	}
	
	/**
	 * Wraps one image id pair as a single row, so imageId needs at least two entries: index 0 and
	 * index 1 are passed on to ImagesPropertyHelper.addScreenshot.
	 */
	public void addNewScreenshoots(Long[] imageId, Long contentId, Long userId){
		addNewScreenshoots(new Long[][]{imageId}, contentId, userId);
	}

	/**
	 * Every row of imageIds must have at least two elements. For example, with {{5,6},{7,8}} and
	 * no existing property, the value goes from "" to addScreenshot("",5,6) and then to
	 * addScreenshot(that,7,8), and is stored as a new property. If getById yields null, the
	 * synchronized statement throws NullPointerException.
	 */
	public void addNewScreenshoots(Long[][] imageIds, Long contentId, Long userId){
		Item share = anthologyModel.getItems().getById(contentId);
		// The lock covers reading the current value, appending, and processing the pack, so two
		// callers holding the same Item instance cannot both start from the same old value.
		synchronized (share) {
			String screenshotValue;
			Long typeId = ItemPropertyTypeEnum.SCREENSHOTS.getId();
			AnthologyCommandPack commandPack = new AnthologyCommandPack(userId);
			commandPack.setContentId(contentId);
			commandPack.setDate(System.currentTimeMillis());
			ItemProperty screenShotsProperty = share.getProperty(typeId);
			screenshotValue = "";
			// With no screenshots property, a new one is created; addItemProperty clears its id so
			// it is sent as a create.
			if(screenShotsProperty == null){
				for(int i = 0;i<=imageIds.length-1;i++) screenshotValue = ImagesPropertyHelper.addScreenshot(screenshotValue, imageIds[i][0], imageIds[i][1]);
				screenShotsProperty = new ItemProperty(share, typeId, screenshotValue);
				commandPack.addItemProperty(screenShotsProperty);
			}else{
				screenshotValue = screenShotsProperty.getValue();
				for(int i = 0;i<=imageIds.length-1;i++) screenshotValue = ImagesPropertyHelper.addScreenshot(screenshotValue, imageIds[i][0], imageIds[i][1]);
				screenShotsProperty.setValue(screenshotValue);
				commandPack.updateItemProperty(screenShotsProperty);
			}
			anthologySyncManager.processCommandPack(commandPack);
		}
	}
	
	/**
	 * The whole imageId array goes to ImagesPropertyHelper.delScreenshot, unlike
	 * addNewScreenshoots, which reads pairs.
	 */
	public void delScreenshoots(Long[] imageId, Long contentId, Long userId){
		Item share = anthologyModel.getItems().getById(contentId);
		synchronized (share) {
		String screenshotValue;
		Long typeId = ItemPropertyTypeEnum.SCREENSHOTS.getId();
		AnthologyCommandPack commandPack = new AnthologyCommandPack(userId);
		commandPack.setContentId(contentId);
		commandPack.setDate(System.currentTimeMillis());
		ItemProperty screenShotsProperty = share.getProperty(typeId);
		if(screenShotsProperty != null){
			screenshotValue = ImagesPropertyHelper.delScreenshot(screenShotsProperty.getValue(), imageId);
			screenShotsProperty.setValue(screenshotValue);
			commandPack.updateItemProperty(screenShotsProperty);
		}
		// Runs even when the item has no screenshots property, in which case the pack holds no
		// commands.
		anthologySyncManager.processCommandPack(commandPack);
		}
	}
	
	/**
	 * Returns null, not an empty list, when the item has no screenshots property.
	 */
	public List<Long> getSmallScreenshots(Long catalogId) {
		List<Long> res = null;
		ItemProperty property = getScreenshotsProperty(catalogId);
		if (property != null)
			res = ImagesPropertyHelper.getSmallScreenshots(property.getValue());
		return res;
	}

	public List<Long> getLargeScreenshots(Long catalogId) {
		List<Long> res = null;
		ItemProperty property = getScreenshotsProperty(catalogId);
		if (property != null)
			res = ImagesPropertyHelper.getLargeScreenshots(property.getValue());
		return res;
	}

	/**
	 * The Item returned by getById is dereferenced without a null check.
	 */
	private ItemProperty getScreenshotsProperty(Long catalogId) {
		Item share = anthologyModel.getItems().getById(catalogId);
		ItemProperty property = share.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
		return property;
	}
	
	/**
	 * An unknown id returns silently; the pack holds one delete command and leaves contentId
	 * unset.
	 */
	public void removeItem(Long itemId, Long userId){
		Item item = anthologyModel.getItems().getById(itemId);
		if (item == null){
			return;
		}
		AnthologyCommandPack commandPack = new AnthologyCommandPack(userId);
		commandPack.removeItem(item);
		anthologySyncManager.processCommandPack(commandPack);
	}
	
	/**
	 * Throws RuntimeException when the item's type is not ANTHOLOGY.
	 */
	public void removeAnthologyItem(Long anthologyId, Long userId){
		Item anthology = anthologyModel.getItems().getById(anthologyId);
		if (anthology == null){
			return;
		}
		if (!anthology.getTypeId().equals(ItemTypeEnum.ANTHOLOGY.getId())){
			throw new RuntimeException("Item "+anthology+" isn't anthology");
		}
		AnthologyCommandPack commandPack = new AnthologyCommandPack(userId);
		
		Collection<Item> shares = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), anthology);
		// The delete commands for the linked shares are appended before the delete for the
		// anthology, and the pack keeps that order.
		for (Item share : shares) {
			commandPack.removeItem(share);
		}
		commandPack.removeItem(anthology);
		anthologySyncManager.processCommandPack(commandPack);
	}
	
	/**
	 * Marks the share as deleted and strips it. Only the "name" and "infohash" properties and
	 * relationships of the type named "AnthologyToShare" are kept.
	 */
	public void deleteShareWithStatus(Long shareId, Long userId){
		AnthologyCommandPack commandPack = new AnthologyCommandPack(userId);
		
		// change status
		Item share = anthologyModel.getItems().getById(shareId);
		// Stores the enum ordinal, so reordering ContentStatusEnum changes which status the stored
		// number means. The model's own Item is changed here, before the pack is processed.
		share.setStatusId((long) ContentStatusEnum.DELETED.ordinal());
		commandPack.updateItem(share);
		
		// remove all properties besides the name/infohash
		ItemPropertyType nameProperty = typeModel.getItemPropertyTypes().getByName("name");
		ItemPropertyType infohashProperty = typeModel.getItemPropertyTypes().getByName("infohash");
		Collection<ItemProperty> properties = share.getProperties();
		for (ItemProperty itemProperty : properties) {
			if(!nameProperty.getId().equals(itemProperty.getTypeId())
			   && !infohashProperty.getId().equals(itemProperty.getTypeId())){
				commandPack.removeItemProperty(itemProperty);
			}
		}
		
		// remove all relationships exept anthology
		List<RelationshipType> relationshipTypes = typeModel.getRelationshipTypes().findRelationshipType(share.getTypeId());
		for (RelationshipType relationshipType : relationshipTypes) {
			// The kept relationship type is matched by its name string, not through
			// RelationshipTypeEnum.
			if("AnthologyToShare".equals(relationshipType.getName())){
				continue;
			}
			Collection<Relationship> byTypeAndItem = anthologyModel.getRelationships().getByTypeAndItem(share, relationshipType.getId());
			commandPack.removeRelationships(byTypeAndItem);
		}
		
		anthologySyncManager.processCommandPack(commandPack);
	}
	
	/**
	 * The cover is stored on the first anthology linked to the share, not on the share itself. If
	 * there is no linked anthology, iterator().next() throws NoSuchElementException.
	 */
	public void addNewCover(Long[] imageId, Long contentId,
			boolean update, Long userId){
		Item share = anthologyModel.getItems().getById(contentId);
		String coverValue = ImagesPropertyHelper.addCover(imageId);
		Long typeId = ItemPropertyTypeEnum.COVERS.getId();
		Collection<Item> anthologyItems = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), share);
		Item antalogyItem = anthologyItems.iterator().next();
		
		AnthologyCommandPack commandPack = new AnthologyCommandPack(userId);
		commandPack.setContentId(antalogyItem.getId());
		commandPack.setDate(System.currentTimeMillis());
		ItemProperty property = antalogyItem.getProperty(typeId);
		// A missing cover property is always created; the update flag only matters when one
		// already exists.
		if(property == null){
			property = new ItemProperty(antalogyItem, typeId, coverValue);
			commandPack.addItemProperty(property);
		}else{
			if(update){
				property.setValue(coverValue);
				commandPack.updateItemProperty(property);
			}else return;
		}
		
		anthologySyncManager.processCommandPack(commandPack);
	}
	
	/**
	 * The status is set on a copy made by Item's copy constructor, unlike deleteShareWithStatus,
	 * which changes the model's instance. The pack keeps its constructor date and has no
	 * contentId.
	 */
	public void setContectStatus(ContentStatusEnum status, long contentId, Long userId){
		AnthologyCommandPack commandPack = new AnthologyCommandPack(userId);
		Item shareItem = anthologyModel.getItems().getById(contentId);
		Item shareItemCopy = new Item(shareItem);
		shareItemCopy.setStatusId((long)status.ordinal());
		commandPack.changeItem(shareItemCopy);
		
		anthologySyncManager.processCommandPack(commandPack);
	}
	
	/**
	 * Only the filter's content type is used.
	 */
	public Collection<Item> getCategories(ContentFilter contentFilter) {
		Collection<Item> res = getCategoriesByContentType(contentFilter.getContentType());
		return res;
	}

	/**
	 * Функция, возвращающая все категории, соотствующие типу контента
	 * 
	 * @param contentType
	 *            тип контента
	 * @return возвращает коллекцию элементов Item, соотствующих заданному
	 *         типу
	 */
	private Collection<Item> getCategoriesByContentType(ContentTypeEnum contentType) {
		Collection<Item> res = new ArrayList<Item>();
		// ItemTypeEnum.getGenre maps the content type to a category item type; null gives an empty
		// list.
		ItemTypeEnum itemTypeEnum = ItemTypeEnum.getGenre(contentType);
		if(itemTypeEnum != null){
			Collection<Item> collection = anthologyModel.getItems().getByType(itemTypeEnum.getId());
			for (Item item : collection) {
				// Copies the items into a new list, so callers can change the result without
				// touching the model's collection.
				res.add(item);
			}
			return res;
		}else {
			return res;
		}
	}

	/**
	 * If two content types map to the same genre type, that type's items appear twice in the
	 * result.
	 */
	public Collection<Item> getAllCategories() {
		List<Item> res = new ArrayList<Item>();
		for (ContentTypeEnum contentType : ContentTypeEnum.values()) {
			Collection<Item> categories = getCategoriesByContentType(contentType);
			if (categories != null)
				res.addAll(categories);
		}
		return res;
	}

	/**
	 * Метод возвращает список id для контента Share
	 */
	public Collection<Long> getAllContentDetailsId() {
		// Returns a new list of the ids of every SHARE item; when getByType yields null, the
		// result is an empty list, never null.
		List<Long> result = null;
		Collection<Item> shareItems = anthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());

		if (shareItems != null) {
			result = new ArrayList<Long>(shareItems.size());
			for (Item item : shareItems) {
				result.add(item.getId());
			}
			return result;
		}
		result = new ArrayList<Long>();
		return result;
	}

}
