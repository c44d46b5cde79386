/*
 * Copies fields in both directions between the anthology type beans (collections, item types,
 * property types and groups, relationship types, constraints and visual styles) and their
 * persistence entity interfaces. Each buildEntity overload writes a bean's fields into an entity
 * the caller supplies and returns that same entity, and its matching createModel builds a new bean
 * from an entity. The overload is chosen from the static argument types, so a caller needs a
 * variable of the right bean or entity interface type to get the intended copy. The class keeps no
 * fields, so its one injected instance carries no state between calls.
 */
package tv.tz.catalog.persistent.anthology;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.type.IAnthologyCollectionEntity;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemRelationshipTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeConstraintEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IVisualStyleEntity;
import tv.tzf.anthology.type.AnthologyCollection;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.ItemPropertyTypeGroup;
import tv.tzf.anthology.type.ItemRelationshipTypeGroup;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipPropertyType;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;
import tv.tzf.anthology.type.VisualStyle;

/**
 * Marked for injection as one shared instance; since it holds no fields, concurrent callers share
 * nothing except the beans and entities they pass in.
 */
@Named
@Singleton
public class AnthologyTypeFactory {

	/**
	 * ---------------------AnthologyCollection---------------------------------------------------------------------
	 */

	public IAnthologyCollectionEntity buildEntity(AnthologyCollection bean,
			IAnthologyCollectionEntity entity) {
		// Writes into the caller's entity instead of creating one, so the same method serves new
		// entities and loaded ones being updated.
		entity.setId(bean.getId());
		entity.setName(bean.getName());
		entity.setAbbreviation(bean.getAbbreviation());
		entity.setDescription(bean.getDescription());
		entity.setMemoryEnabled(bean.isMemoryEnabled());
		return entity;
	}

	/**
	 * Always returns a fresh bean filled from the same five fields buildEntity writes.
	 */
	public AnthologyCollection createModel(IAnthologyCollectionEntity entity) {
		AnthologyCollection bean = new AnthologyCollection();
		bean.setId(entity.getId());
		bean.setName(entity.getName());
		bean.setAbbreviation(entity.getAbbreviation());
		bean.setDescription(entity.getDescription());
		bean.setMemoryEnabled(entity.isMemoryEnabled());
		return bean;
	}

	/**
	 * ---------------------IItemType---------------------------------------------------------------------
	 */

	public IItemTypeEntity buildEntity(ItemType bean, IItemTypeEntity entity) {
		// Item types carry the same name, abbreviation, description and memory flag as
		// collections, plus the virtual flag and the display template.
		entity.setId(bean.getId());
		entity.setVirtual(bean.getVirtual());
		entity.setDisplayTemplate(bean.getDisplayTemplate());
		entity.setName(bean.getName());
		entity.setAbbreviation(bean.getAbbreviation());
		entity.setDescription(bean.getDescription());
		entity.setMemoryEnabled(bean.isMemoryEnabled());
		return entity;
	}

	/**
	 * Reads back the same seven fields that buildEntity writes, into a new bean.
	 */
	public ItemType createModel(IItemTypeEntity entity) {
		ItemType bean = new ItemType();
		bean.setId(entity.getId());
		bean.setVirtual(entity.getVirtual());
		bean.setDisplayTemplate(entity.getDisplayTemplate());
		bean.setName(entity.getName());
		bean.setAbbreviation(entity.getAbbreviation());
		bean.setDescription(entity.getDescription());
		bean.setMemoryEnabled(entity.isMemoryEnabled());
		return bean;
	}

	/**
	 * ---------------------IItemPropertyTypeGroup---------------------------------------------------------------------
	 */

	public IItemPropertyTypeGroupEntity buildEntity(
			ItemPropertyTypeGroup bean, IItemPropertyTypeGroupEntity entity) {
		// Property type groups add a content type to the name, abbreviation and description;
		// relationship type groups further down carry no content type.
		entity.setId(bean.getId());
		entity.setName(bean.getName());
		entity.setAbbreviation(bean.getAbbreviation());
		entity.setContentType(bean.getContentType());
		entity.setDescription(bean.getDescription());
		return entity;
	}

	/**
	 * New bean filled from the same five fields buildEntity writes.
	 */
	public ItemPropertyTypeGroup createModel(IItemPropertyTypeGroupEntity entity) {
		ItemPropertyTypeGroup bean = new ItemPropertyTypeGroup();
		bean.setId(entity.getId());
		bean.setName(entity.getName());
		bean.setAbbreviation(entity.getAbbreviation());
		bean.setContentType(entity.getContentType());
		bean.setDescription(entity.getDescription());
		return bean;
	}

	/**
	 * ---------------------IItemPropertyType---------------------------------------------------------------------
	 */

	public IItemPropertyTypeEntity buildEntity(ItemPropertyType bean,
			IItemPropertyTypeEntity entity) {
		// Fourteen fields are copied, including minNumber and maxNumber, the viewable, read-only
		// and load-required flags, the default value and the values set; RelationshipPropertyType
		// further down copies exactly the same list.
		entity.setId(bean.getId());
		entity.setName(bean.getName());
		entity.setAbbreviation(bean.getAbbreviation());
		entity.setViewable(bean.getViewable());
		entity.setMaxNumber(bean.getMaxNumber());
		entity.setMinNumber(bean.getMinNumber());
		entity.setReadOnly(bean.getReadOnly());
		entity.setDefaultValue(bean.getDefaultValue());
		entity.setType(bean.getType());
		entity.setDescription(bean.getDescription());
		entity.setLoadRequired(bean.getLoadRequired());
		entity.setValuesSet(bean.getValuesSet());
		entity.setWeight(bean.getWeight());
		entity.setTagClass(bean.getTagClass());
		return entity;
	}

	/**
	 * Both property type pairs list their fields by hand, so adding a field to property types
	 * means editing this pair and the relationship property type pair alike.
	 */
	public ItemPropertyType createModel(IItemPropertyTypeEntity entity) {
		ItemPropertyType bean = new ItemPropertyType();
		bean.setId(entity.getId());
		bean.setName(entity.getName());
		bean.setAbbreviation(entity.getAbbreviation());
		bean.setViewable(entity.getViewable());
		bean.setMaxNumber(entity.getMaxNumber());
		bean.setMinNumber(entity.getMinNumber());
		bean.setReadOnly(entity.getReadOnly());
		bean.setDefaultValue(entity.getDefaultValue());
		bean.setType(entity.getType());
		bean.setDescription(entity.getDescription());
		bean.setLoadRequired(entity.getLoadRequired());
		bean.setValuesSet(entity.getValuesSet());
		bean.setWeight(entity.getWeight());
		bean.setTagClass(entity.getTagClass());
		return bean;
	}

	/**
	 * ---------------------IRelationshipTypeConstraint---------------------------------------------------------------------
	 */

	public IRelationshipTypeConstraintEntity buildEntity(
			RelationshipTypeConstraint bean,
			IRelationshipTypeConstraintEntity entity) {
		// Constraints carry rtsId, min and max numbers, weight and tag class besides the id, each
		// copied as is.
		entity.setId(bean.getId());
		entity.setRtsId(bean.getRtsId());
		entity.setMinNumber(bean.getMinNumber());
		entity.setMaxNumber(bean.getMaxNumber());
		entity.setWeight(bean.getWeight());
		entity.setTagClass(bean.getTagClass());
		return entity;
	}

	public RelationshipTypeConstraint createModel(
			IRelationshipTypeConstraintEntity entity) {
		// New bean filled from the same six fields buildEntity writes.
		RelationshipTypeConstraint bean = new RelationshipTypeConstraint();
		bean.setId(entity.getId());
		bean.setRtsId(entity.getRtsId());
		bean.setMinNumber(entity.getMinNumber());
		bean.setMaxNumber(entity.getMaxNumber());
		bean.setWeight(entity.getWeight());
		bean.setTagClass(entity.getTagClass());
		return bean;
	}

	/**
	 * ---------------------IRelationshipType---------------------------------------------------------------------
	 */

	public IRelationshipTypeEntity buildEntity(RelationshipType bean,
			IRelationshipTypeEntity entity) {
		// Relationship types add to and from names, each in a full and a short form, plus viewable
		// and editable flags, on top of the shared name, abbreviation, description and memory
		// flag.
		entity.setId(bean.getId());
		entity.setNameTo(bean.getNameTo());
		entity.setNameToShort(bean.getNameToShort());
		entity.setNameFrom(bean.getNameFrom());
		entity.setNameFromShort(bean.getNameFromShort());
		entity.setViewable(bean.getViewable());
		entity.setEditable(bean.getEditable());
		entity.setName(bean.getName());
		entity.setAbbreviation(bean.getAbbreviation());
		entity.setDescription(bean.getDescription());
		entity.setMemoryEnabled(bean.isMemoryEnabled());
		return entity;
	}

	/**
	 * ---------------------IItemRelationshipTypeGroup---------------------------------------------------------------------
	 */

	public IItemRelationshipTypeGroupEntity buildEntity(
			ItemRelationshipTypeGroup bean,
			IItemRelationshipTypeGroupEntity entity) {
		// Only four fields; unlike property type groups, no content type is copied.
		entity.setId(bean.getId());
		entity.setName(bean.getName());
		entity.setAbbreviation(bean.getAbbreviation());
		entity.setDescription(bean.getDescription());
		return entity;
	}

	public ItemRelationshipTypeGroup createModel(
			IItemRelationshipTypeGroupEntity entity) {
		// Builds a new group bean from the same four fields.
		ItemRelationshipTypeGroup bean = new ItemRelationshipTypeGroup();
		bean.setId(entity.getId());
		bean.setName(entity.getName());
		bean.setAbbreviation(entity.getAbbreviation());
		bean.setDescription(entity.getDescription());
		return bean;
	}

	/**
	 * The createModel for relationship types sits here, after the group methods rather than next
	 * to its buildEntity; it reads back the same eleven fields.
	 */
	public RelationshipType createModel(IRelationshipTypeEntity entity) {
		RelationshipType bean = new RelationshipType();
		bean.setId(entity.getId());
		bean.setNameTo(entity.getNameTo());
		bean.setNameToShort(entity.getNameToShort());
		bean.setNameFrom(entity.getNameFrom());
		bean.setNameFromShort(entity.getNameFromShort());
		bean.setViewable(entity.getViewable());
		bean.setEditable(entity.getEditable());
		bean.setName(entity.getName());
		bean.setAbbreviation(entity.getAbbreviation());
		bean.setDescription(entity.getDescription());
		bean.setMemoryEnabled(entity.isMemoryEnabled());
		return bean;
	}

	/**
	 * ---------------------IRelationshipPropertyType---------------------------------------------------------------------
	 */

	public IRelationshipPropertyTypeEntity buildEntity(
			RelationshipPropertyType bean,
			IRelationshipPropertyTypeEntity entity) {
		// Same fourteen-field list as ItemPropertyType, in the same order, but written into the
		// relationship property type entity.
		entity.setId(bean.getId());
		entity.setName(bean.getName());
		entity.setAbbreviation(bean.getAbbreviation());
		entity.setViewable(bean.getViewable());
		entity.setMaxNumber(bean.getMaxNumber());
		entity.setMinNumber(bean.getMinNumber());
		entity.setReadOnly(bean.getReadOnly());
		entity.setDefaultValue(bean.getDefaultValue());
		entity.setType(bean.getType());
		entity.setDescription(bean.getDescription());
		entity.setLoadRequired(bean.getLoadRequired());
		entity.setValuesSet(bean.getValuesSet());
		entity.setWeight(bean.getWeight());
		entity.setTagClass(bean.getTagClass());
		return entity;
	}

	public RelationshipPropertyType createModel(
			IRelationshipPropertyTypeEntity entity) {
		// Returns a new bean built from the entity's fourteen fields.
		RelationshipPropertyType bean = new RelationshipPropertyType();
		bean.setId(entity.getId());
		bean.setName(entity.getName());
		bean.setAbbreviation(entity.getAbbreviation());
		bean.setViewable(entity.getViewable());
		bean.setMaxNumber(entity.getMaxNumber());
		bean.setMinNumber(entity.getMinNumber());
		bean.setReadOnly(entity.getReadOnly());
		bean.setDefaultValue(entity.getDefaultValue());
		bean.setType(entity.getType());
		bean.setDescription(entity.getDescription());
		bean.setLoadRequired(entity.getLoadRequired());
		bean.setValuesSet(entity.getValuesSet());
		bean.setWeight(entity.getWeight());
		bean.setTagClass(entity.getTagClass());
		return bean;
	}

	/**
	 * ---------------------IVisualStyle--------------------------------------------------------------------
	 */

	public IVisualStyleEntity buildEntity(VisualStyle bean,
			IVisualStyleEntity entity) {
		// Visual styles hold a style type, a value and a priority besides the id.
		entity.setId(bean.getId());
		entity.setStyleType(bean.getStyleType());
		entity.setValue(bean.getValue());
		entity.setPriority(bean.getPriority());
		return entity;
	}

	public VisualStyle createModel(IVisualStyleEntity entity) {
		// New bean built from the same four fields buildEntity writes.
		VisualStyle bean = new VisualStyle();
		bean.setId(entity.getId());
		bean.setStyleType(entity.getStyleType());
		bean.setValue(entity.getValue());
		bean.setPriority(entity.getPriority());
		return bean;
	}
}
