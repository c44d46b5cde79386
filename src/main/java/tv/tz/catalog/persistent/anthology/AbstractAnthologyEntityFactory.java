/*
 * Copies fields in both directions between the anthology data models (Item, ItemProperty,
 * Relationship, RelationshipProperty) and their persistence entity interfaces. Each buildEntity
 * overload writes a model's fields into an entity the caller supplies and returns that same
 * entity, and each createModel overload builds a new model from an entity. The generic parameters
 * let a subclass bind the methods to its own concrete entity classes, while the copy logic stays
 * shared here.
 */
package tv.tz.catalog.persistent.anthology;

import tv.tz.catalog.persistent.anthology.data.IItemEntity;
import tv.tz.catalog.persistent.anthology.data.IItemPropertyEntity;
import tv.tz.catalog.persistent.anthology.data.IItemPropertyLocaleEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyLocaleEntity;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.data.RelationshipProperty;

/**
 * Six type parameters, one per entity interface; a concrete subclass fixes them so each overload
 * takes its own entity class.
 */
public abstract class AbstractAnthologyEntityFactory<I extends IItemEntity, IP extends IItemPropertyEntity, IPL extends IItemPropertyLocaleEntity, R extends IRelationshipEntity, RP extends IRelationshipPropertyEntity, RPL extends IRelationshipPropertyLocaleEntity> {

	/**
	 * Writes into the entity passed in and returns that same reference, so the caller can hand
	 * over either a new entity or one already loaded; only the nine listed fields are touched.
	 */
	public I buildEntity(Item model, I entity) {
		entity.setId(model.getId());
		entity.setStatusId(model.getStatusId());
		entity.setTypeId(model.getTypeId());
		entity.setWeight(model.getWeight());
		entity.setCreatedDate(model.getCreatedDate());
		entity.setCreatedUserId(model.getCreatedUserId());
		entity.setLastUpdatedDate(model.getLastUpdatedDate());
		entity.setLastUpdatedUserId(model.getLastUpdatedUserId());
		entity.setThreshold(model.getThreshold());
		return entity;
	}

	/**
	 * Always builds a new Item from the entity's fields and leaves the entity itself unchanged.
	 */
	public Item createModel(I entity) {
		Item model = new Item();
		model.setId(entity.getId());
		model.setStatusId(entity.getStatusId());
		model.setTypeId(entity.getTypeId());
		model.setWeight(entity.getWeight());
		model.setCreatedDate(entity.getCreatedDate());
		model.setCreatedUserId(entity.getCreatedUserId());
		model.setLastUpdatedDate(entity.getLastUpdatedDate());
		model.setLastUpdatedUserId(entity.getLastUpdatedUserId());
		model.setThreshold(entity.getThreshold());
		return model;
	}

	public IP buildEntity(ItemProperty model, IP entity) {
		entity.setId(model.getId());
		// Index, data id and type are copied as is; createModel later reads this same data id back
		// as the model's item id.
		entity.setIndex(model.getIndex());
		entity.setDataId(model.getDataId());
		entity.setTypeId(model.getTypeId());
		return entity;
	}

	public ItemProperty createModel(IP entity) {
		ItemProperty model = new ItemProperty();
		model.setId(entity.getId());
		// The entity's data id becomes the model's item id, the counterpart of buildEntity copying
		// getDataId into setDataId.
		model.setItemId(entity.getDataId());
		model.setTypeId(entity.getTypeId());
		model.setIndex(entity.getIndex());
		return model;
	}

	/**
	 * Besides id, status, type and weight, copies the ids of the two items the relationship links
	 * into the entity's from and to fields.
	 */
	public R buildEntity(Relationship model, R entity) {
		entity.setId(model.getId());
		entity.setFromItem(model.getFromItemId());
		entity.setToItem(model.getToItemId());
		entity.setStatusId(model.getStatusId());
		entity.setTypeId(model.getTypeId());
		entity.setWeight(model.getWeight());
		return entity;
	}

	public Relationship createModel(R entity) {
		Relationship model = new Relationship();
		model.setId(entity.getId());
		model.setStatusId(entity.getStatusId());
		model.setTypeId(entity.getTypeId());
		model.setWeight(entity.getWeight());
		return model;
	}

	public RP buildEntity(RelationshipProperty model, RP entity) {
		entity.setId(model.getId());
		entity.setIndex(model.getIndex());
		entity.setDataId(model.getDataId());
		entity.setTypeId(model.getTypeId());
		return entity;
	}

	public RelationshipProperty createModel(RP entity) {
		// The index is passed to the constructor as an int, so a null index on the entity throws
		// NullPointerException before any other field is set.
		RelationshipProperty model = new RelationshipProperty(entity.getIndex().intValue());
		model.setId(entity.getId());
		// As with item properties, the entity's data id is read back as the owning relationship
		// id.
		model.setRelationshipId(entity.getDataId());
		model.setTypeId(entity.getTypeId());
		return model;
	}
}
