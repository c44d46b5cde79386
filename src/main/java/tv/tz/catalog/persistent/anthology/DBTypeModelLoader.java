/*
 * Builds an in-memory TypeModel from the persisted type definitions. One load call reads every
 * item type, property type group, property type, relationship type, relationship property type and
 * constraint through the injected DAOs and converts each entity with AnthologyTypeFactory. It then
 * adds the results to the collections of the model it was given. Later stages resolve references
 * by id against objects that earlier stages already added, so the order is fixed: property types,
 * then item types, then relationship types, then relationship property types and constraints.
 * Nested lists such as visual styles and collections are converted afresh for each owner instead
 * of being shared.
 */
package tv.tz.catalog.persistent.anthology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.persistent.anthology.type.IAnthologyCollectionEntity;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemRelationshipTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeConstraintEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IVisualStyleEntity;
import tv.tz.catalog.persistent.anthology.type.ItemPropertyTypeDao;
import tv.tz.catalog.persistent.anthology.type.ItemPropertyTypeGroupDao;
import tv.tz.catalog.persistent.anthology.type.ItemTypeDao;
import tv.tz.catalog.persistent.anthology.type.RelationshipPropertyTypeDao;
import tv.tz.catalog.persistent.anthology.type.RelationshipTypeConstraintDao;
import tv.tz.catalog.persistent.anthology.type.RelationshipTypeDao;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;
import tv.tzf.anthology.model.TypeModel;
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
 * Container-managed singleton whose only state is the injected DAOs and factory, so load keeps
 * nothing between calls and writes only into the TypeModel passed to it.
 */
@Named
@Singleton
public class DBTypeModelLoader implements AnthologyTypeModelLoader{

	@Inject
	private ItemTypeDao itemTypeDao;
	
	@Inject
	private ItemPropertyTypeDao itemPropertyTypeDao;
	
	@Inject
	private RelationshipTypeDao relationshipTypeDao;
	
	@Inject
	private RelationshipPropertyTypeDao relationshipPropertyTypeDao;
	
	@Inject
	private ItemPropertyTypeGroupDao itemPropertyTypeGroupDao;
	
	@Inject
	private RelationshipTypeConstraintDao relationshipTypeConstraintDao;
	
	/**
	 * Turns each persistent entity into its model counterpart; every model object this loader
	 * produces is created through this factory.
	 */
	@Inject
	private AnthologyTypeFactory anthologyTypeFactory;
	
	
	/**
	 * The read-only transaction joins one that is already active or starts a new one. It spans all
	 * the DAO reads and the navigation of entity lists below, so the whole model is built within
	 * one transaction.
	 */
	@Override
	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)
	public void load(TypeModel typeModel) {
		// All six entity sets are fetched up front; they are then processed in dependency order,
		// not in the order they were fetched.
		List<IItemTypeEntity> itemTypes = itemTypeDao.findAll();
		List<IItemPropertyTypeGroupEntity> itemPropertyTypeGroups = itemPropertyTypeGroupDao.findAll();
		List<IItemPropertyTypeEntity> itemPropertyTypes = itemPropertyTypeDao.findAll();
		List<IRelationshipTypeEntity> relationshipTypes =  relationshipTypeDao.findAll();
		List<IRelationshipPropertyTypeEntity> relationshipProperties = relationshipPropertyTypeDao.findAll();
		List<IRelationshipTypeConstraintEntity> relationshipTypeConstraints = relationshipTypeConstraintDao.findAll();
		
		// property type groups keyed by the id of their item type
		MultiValueHashMap<Object, IItemPropertyTypeGroupEntity> itemPropertyTypeGroupMap =
			new MultiValueHashMap<Object, IItemPropertyTypeGroupEntity>();
		
		// Indexes the groups by item type id so each item type can pick up its own groups without
		// scanning the full list; an id with several groups maps to all of them.
		for(IItemPropertyTypeGroupEntity iItemPropertyTypeGroupEntity : itemPropertyTypeGroups) {
			itemPropertyTypeGroupMap.put(iItemPropertyTypeGroupEntity.getItemTypeId(), iItemPropertyTypeGroupEntity);
		}
		
		// Property types are built first because the group step further down resolves group
		// members by id from typeModel.getItemPropertyTypes(). If this loop ran later, those
		// lookups would run before the types were added.
		for(IItemPropertyTypeEntity itemPropertyTypeEntity : itemPropertyTypes) {
			ItemPropertyType itemPropertyType = anthologyTypeFactory.createModel(itemPropertyTypeEntity);
			List<IVisualStyleEntity> visualStyles = itemPropertyTypeEntity.getVisualStyles();
			// A null style list leaves whatever the factory set; a non-null list, even an empty
			// one, is replaced with a fresh list of converted styles.
			if(visualStyles != null) {
				itemPropertyType.setVisualStyles(new ArrayList<>());
				for(IVisualStyleEntity visualStyleEntity : visualStyles) {
					VisualStyle visualStyle = anthologyTypeFactory.createModel(visualStyleEntity);
					itemPropertyType.getVisualStyles().add(visualStyle);
				}
			}
			typeModel.getItemPropertyTypes().add(itemPropertyType);
		}
		
		for(IItemTypeEntity itemTypeEntity: itemTypes) {
			ItemType itemType = anthologyTypeFactory.createModel(itemTypeEntity);
			
			// Built straight from the entity because relationship types are not in the model yet.
			// This object is separate from the one later added to getRelationshipTypes(), and its
			// from and to item types are not set here.
			if(itemTypeEntity.getPrimaryRelationshipType() != null) {
				RelationshipType relationshipType = 
					anthologyTypeFactory.createModel(itemTypeEntity.getPrimaryRelationshipType());
				itemType.setPrimaryRelationshipType(relationshipType);
			}
			List<IAnthologyCollectionEntity>  collections = itemTypeEntity.getCollections();
			if(collections != null) {
				itemType.setCollections(new ArrayList<>());
				for(IAnthologyCollectionEntity collectionEneity : collections) {
					AnthologyCollection collection = anthologyTypeFactory.createModel(collectionEneity);
					itemType.getCollections().add(collection);
				}
			}
			
			// Only the groups indexed under this item type's id; when values returns null, the
			// item type's group list is left as the factory made it.
			Collection<IItemPropertyTypeGroupEntity> itemPropertyTypeGroupList
				= itemPropertyTypeGroupMap.values(itemTypeEntity.getId());
			if(itemPropertyTypeGroupList != null) {
				itemType.setItemPropertyTypeGroups(new ArrayList<>());
				for(IItemPropertyTypeGroupEntity iItemPropertyTypeGroupEntity : itemPropertyTypeGroupList) {
					ItemPropertyTypeGroup itemPropertyTypeGroup =  anthologyTypeFactory
						.createModel(iItemPropertyTypeGroupEntity);
					
					List<IItemPropertyTypeEntity> itemPropertyTypesList = 
						iItemPropertyTypeGroupEntity.getItemPropertyTypes();
					
					// Members are not converted again: each is the shared ItemPropertyType already
					// in the model, found by id, so a property type listed in two groups is the
					// same object in both.
					for(IItemPropertyTypeEntity itemPropertyTypeEntity : itemPropertyTypesList) {
						ItemPropertyType iptEntity =
							typeModel.getItemPropertyTypes().getById(itemPropertyTypeEntity.getId());
						itemPropertyTypeGroup.getItemPropertyTypes().add(iptEntity);
					}
					
					itemType.getItemPropertyTypeGroups().add(itemPropertyTypeGroup);
				}
			}
			
			List<IItemRelationshipTypeGroupEntity> relationshipTypeGroups = 
				itemTypeEntity.getRelationshipTypeGroups();
			if(relationshipTypeGroups != null) {
				itemType.setRelationshipTypeGroups(new ArrayList<>());
				// Each relationship group is converted anew for this item type; the relationship
				// type loop below converts group entities again into separate objects.
				for(IItemRelationshipTypeGroupEntity itemRelationshipTypeGroupEntity : relationshipTypeGroups) {
					ItemRelationshipTypeGroup itemRelationshipTypeGroup
					  = anthologyTypeFactory.createModel(itemRelationshipTypeGroupEntity);
					itemType.getRelationshipTypeGroups().add(itemRelationshipTypeGroup);
				}
			}
			List<IVisualStyleEntity> visualStyles = itemTypeEntity.getVisualStyles();
			if(visualStyles != null) {
				itemType.setVisualStyles(new ArrayList<>());
				for(IVisualStyleEntity visualStyleEntity : visualStyles) {
					VisualStyle visualStyle = anthologyTypeFactory.createModel(visualStyleEntity);
					itemType.getVisualStyles().add(visualStyle);
				}
			}
			typeModel.getItemTypes().add(itemType);
		}
		
		// This loop runs only after every item type is in the model, because each relationship's
		// from and to ends are resolved by id from getItemTypes().
		for (IRelationshipTypeEntity  relationshipTypeEntity: relationshipTypes) {
			RelationshipType relationshipType =
				anthologyTypeFactory.createModel(relationshipTypeEntity);
			
			List<IItemRelationshipTypeGroupEntity> relationshipTypeGroups
				= relationshipTypeEntity.getRelationshipTypeGroups();
			
			if(relationshipTypeGroups != null) {
				relationshipType.setRelationshipTypeGroups(new ArrayList<>());
				for(IItemRelationshipTypeGroupEntity itemRelationshipTypeGroupEntity : relationshipTypeGroups) {
					ItemRelationshipTypeGroup itemRelationshipTypeGroup
					  = anthologyTypeFactory.createModel(itemRelationshipTypeGroupEntity);
					relationshipType.getRelationshipTypeGroups().add(itemRelationshipTypeGroup);
				}
			}
			List<IRelationshipPropertyTypeEntity>  relationshipPropertyTypes
				= relationshipTypeEntity.getRelationshipPropertyTypes();
			if(relationshipPropertyTypes != null) {
				relationshipType.setRelationshipPropertyTypes(new ArrayList<>());
				// These nested property types are new objects, distinct from the ones built in the
				// relationship property loop below, and their relationship type is not set here.
				for(IRelationshipPropertyTypeEntity  relationshipPropertyTypeEntity : relationshipPropertyTypes) {
					RelationshipPropertyType  relationshipPropertyType = anthologyTypeFactory
						.createModel(relationshipPropertyTypeEntity);
					relationshipType.getRelationshipPropertyTypes().add(relationshipPropertyType);
				}
			}
			
			// Example: if the entity's from item type has id 7, the relationship points at the
			// ItemType added for id 7 in the item type loop, so both ends share model objects
			// instead of copies.
			ItemType itemType = typeModel.getItemTypes().getById(relationshipTypeEntity.getFromItemType().getId());
			relationshipType.setFromItemType(itemType);
			itemType = typeModel.getItemTypes().getById(relationshipTypeEntity.getToItemType().getId());
			relationshipType.setToItemType(itemType);
			
			List<IVisualStyleEntity> visualStyles = relationshipTypeEntity.getVisualStyles();
			if(visualStyles != null) {
				relationshipType.setVisualStyles(new ArrayList<>());
				for(IVisualStyleEntity visualStyleEntity : visualStyles) {
					VisualStyle visualStyle = anthologyTypeFactory.createModel(visualStyleEntity);
					relationshipType.getVisualStyles().add(visualStyle);
				}
			}
			typeModel.getRelationshipTypes().add(relationshipType);
		}
		
		// Standalone relationship property types. Each is linked to the shared RelationshipType in
		// the model, found by the id of its entity's relationship type, which is why this loop
		// must follow the relationship type loop.
		for(IRelationshipPropertyTypeEntity relationshipPropertyTypeEntity : relationshipProperties) {
			RelationshipPropertyType relationshipPropertyType = 
				anthologyTypeFactory.createModel(relationshipPropertyTypeEntity);
			RelationshipType relationshipType = typeModel.getRelationshipTypes().
				getById(relationshipPropertyTypeEntity.getRelationshipType().getId());
			relationshipPropertyType.setRelationshipType(relationshipType);
			
			typeModel.getRelationshipPropertyTypes().add(relationshipPropertyType);
		}
		
		// Constraints come last for the same reason: each is pointed at the model's
		// RelationshipType by id before being registered through addRst.
		for(IRelationshipTypeConstraintEntity rtcEntity : relationshipTypeConstraints) {
			RelationshipTypeConstraint rtc = anthologyTypeFactory.createModel(rtcEntity);
			RelationshipType relationshipType =	typeModel.getRelationshipTypes().
					getById(rtcEntity.getRelationshipType().getId());
			
			rtc.setRelationshipType(relationshipType);
			typeModel.addRst(rtc);
		}
	
	}
}
