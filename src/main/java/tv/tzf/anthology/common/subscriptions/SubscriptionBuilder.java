/*
 * Creates subscription items from raw DTO fields and builds filter strings of item ids per
 * relationship type. createSubscriptionItem marks the item as viewed, then routes each field
 * either to a plain property or, when the field carries a value set, into the single
 * SUBSCRIPTION_FILTER property. Value names are resolved to item ids against the anthology model.
 * init fills the content-type table that buildFilterValue reads, so init must run first.
 */
package tv.tzf.anthology.common.subscriptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.subscriptions.SubscriptionHelper;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Singleton
public class SubscriptionBuilder {
	@Inject
	private ContentAnthologyModel anthologyModel;

	@Inject
	private TypeModel             typeModel;

	/**
	 * Maps content type to relationship type ids, several per key; only init fills it.
	 */
	private MultiValueHashMap<ContentTypeEnum, Long> relationshipsTypeByContentType = new MultiValueHashMap<ContentTypeEnum, Long>();

	public Item createSubscriptionItem(DtoAnthologyRawData dto, Long userId) {
		Item subscription = new Item(ItemTypeEnum.SUBSCRIPTION.getType());
		ItemProperty viewedProperty = new ItemProperty(subscription,
				ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId(), "true");
		subscription.addProperty(viewedProperty);
		subscription.setCreatedUserId(userId);

		List<DtoInfoFiled> fields = dto.getFields();
		// The two helpers test the value set in opposite ways, so only one acts on each field; a
		// field with an empty value set is skipped by both.
		for (DtoInfoFiled dtoInfoFiled : fields) {
			processItemProperty(dtoInfoFiled, subscription);
			processRelationships(dtoInfoFiled, subscription);
		}
		return subscription;
	}

	/**
	 * The field id becomes the property type id. Every property built here has index 0, so
	 * addProperty throws if two scalar fields share an id, or if one reuses the viewed property's
	 * type id.
	 */
	private void processItemProperty(DtoInfoFiled dtoInfoFiled, Item subscription) {
		if (dtoInfoFiled.getValueSet() != null) {
			return;
		}
		String value = dtoInfoFiled.getLocale()[LocaleId.DEFAULT_LOCALE];
		if (value == null) {
			return;
		}
		ItemProperty itemProperty = new ItemProperty(subscription, dtoInfoFiled.getId(), value);
		subscription.addProperty(itemProperty);
	}

	private void processRelationships(DtoInfoFiled dtoInfoFiled, Item subscription) {
		if (dtoInfoFiled.getValueSet() == null) {
			return;
		}
		if (dtoInfoFiled.getValueSet().isEmpty()) {
			return;
		}
		Long rstId = dtoInfoFiled.getId();
		// The field id is used as a relationship type constraint id; an unknown id gives null, and
		// the dereference below throws.
		RelationshipTypeConstraint relationshipTypeConstraint = typeModel.getRtscMapById()
				.get(rstId);

		Long typeId = relationshipTypeConstraint.getRelationshipType().getId();
		Collection<Relationship> relationships = buildRelationships(relationshipTypeConstraint,
				dtoInfoFiled.getValueSet(), subscription);
		// The relationships only supply the target ids; they are not attached to the subscription.
		List<Long> itemsId = new ArrayList<Long>(relationships.size());
		for (Relationship relationship : relationships) {
			itemsId.add(relationship.getToItemId());
		}
		// The first list field creates the filter from a null base and later ones extend its
		// current value, so getProperty never finds two.
		ItemProperty propertySubscriptionFilter = subscription
				.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId());
		if (propertySubscriptionFilter == null) {
			propertySubscriptionFilter = new ItemProperty(subscription,
					ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId(),
					SubscriptionHelper.addFilterValue(null, typeId, itemsId));
			subscription.addProperty(propertySubscriptionFilter);
		} else {
			propertySubscriptionFilter.setValue(SubscriptionHelper.addFilterValue(
					propertySubscriptionFilter.getValue(), typeId, itemsId));
		}
	}

	/**
	 * Keeps the items of the target type whose name value is in values, using exact,
	 * case-sensitive String equality. Each result links currentItem to the matched item and has a
	 * null id.
	 */
	private List<Relationship> buildRelationships(RelationshipTypeConstraint relationshipTypeConstraint,
			List<String> values, Item currentItem) {
		List<Relationship> rels = new ArrayList<Relationship>();
		RelationshipType relationshipType = relationshipTypeConstraint.getRelationshipType();
		ItemType toItemType = relationshipType.getToItemType();
		Collection<Item> items = anthologyModel.getItems().getByType(toItemType.getId());
		for (Item item : items) {
			ItemProperty property = typeModel.getItemProperty(item, "name");
			if (values.contains(property.getValue())) {
				Relationship relationship = new Relationship(relationshipType.getId());
				relationship.setId(null);
				relationship.setToItem(item);
				relationship.setFromItem(currentItem);
				rels.add(relationship);
			}
		}
		return rels;
	}

	/**
	 * Nothing in this class calls it. Video types get three relationship types, games and software
	 * two, and music, books and magazines one each; other types get none.
	 */
	public void init() {
		for (ContentTypeEnum contentType : ContentTypeEnum.values()) {
			switch (contentType) {
				case MOVIES:
				case SERIALS:
				case MULTS:
				case ANIME:
				case TV_SHOWS:
					relationshipsTypeByContentType.put(contentType, RelationshipTypeEnum.VIDEO_QUALITY.getId());
					relationshipsTypeByContentType.put(contentType, RelationshipTypeEnum.TRANSLATION_TYPE.getId());
					relationshipsTypeByContentType.put(contentType, RelationshipTypeEnum.AUDIO_QUALITY.getId());
					break;
				case MUSIC:
					relationshipsTypeByContentType.put(contentType, RelationshipTypeEnum.AUDIO_FILE_FORMAT.getId());
					break;
				case GAMES:
				case SOFT:
					relationshipsTypeByContentType.put(contentType, RelationshipTypeEnum.LANGUAGE_UI.getId());
					relationshipsTypeByContentType.put(contentType, RelationshipTypeEnum.LANGUAGE_VOICE.getId());
					break;
				case BOOKS:
				case MAGAZINES:
					relationshipsTypeByContentType.put(contentType, RelationshipTypeEnum.IMAGE_QUALITY.getId());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Returns a new map instance, never the field itself.
	 */
	public MultiValueHashMap<ContentTypeEnum, Long> getRelationshipsTypeByContentType() {
		return new MultiValueHashMap<ContentTypeEnum, Long>(relationshipsTypeByContentType);
	}

	/**
	 * For each relationship type of contentType, appends the ids of all items of its target item
	 * type, starting from an empty string. Example: MUSIC maps only to AUDIO_FILE_FORMAT, so a
	 * single addFilterValue call produces the result.
	 */
	public String buildFilterValue(ContentTypeEnum contentType) {
		MultiValueHashMap<ContentTypeEnum, Long> relationshipsTypeByContentType = getRelationshipsTypeByContentType();
		Collection<Long> collection = relationshipsTypeByContentType.values(contentType);
		String res = "";
		for (Long relationshipTypeId : collection) {
			RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(relationshipTypeId);
			Long itemTypeId = relationshipType.getToItemType().getId();
			Collection<Item> items = anthologyModel.getItems().getByType(itemTypeId);
			List<Long> itemsId = new ArrayList<>(items.size());
			for (Item item : items) {
				itemsId.add(item.getId());
			}
			res = SubscriptionHelper.addFilterValue(res, relationshipTypeId, itemsId);
		}

		return res;
	}
}
