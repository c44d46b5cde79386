/*
 * Builds the filter fields offered for a content type from the anthology type model, and turns
 * filled-in fields back into anthology relationships and properties. Relation fields come from the
 * relationship-type constraints registered for the content type, and each carries the
 * weight-ordered names of the items on the far side of the relation. Property fields come from the
 * property-type groups of the chosen item types. getMiniAnthilogyModel reverses this by matching a
 * RawData's values to items by name. Two lazily built static caches map ids to enum constants and
 * supply the Russian display names.
 */
package tv.tz.client.anthology;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.TypesEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.content.filter.preferred.PreferredValue;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.ItemPropertyTypeGroup;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Singleton
public class AbstractInfoFieldsFactory {
	private static final Logger log = LoggerFactory.getLogger( AbstractInfoFieldsFactory.class );

	@Inject
	private ClientAnthologyModel anthologyModel;

	@Inject
	private TypeModel typeModel;

	/**
	 * Static, so one map is shared by every instance. It is built on first use by
	 * getPropertiesById and maps each ItemPropertyTypeEnum id to its constant.
	 */
	private static Map<Long, ItemPropertyTypeEnum> propertiesById;
	/**
	 * Built on first use by getRelationById. IPTV_GENRE is left out, so a lookup of its id yields
	 * null.
	 */
	private static Map<Long, RelationshipTypeEnum> relationsById;

	/**
	 * Returns relation fields first, then property fields. A relation field is kept only when one
	 * end of its relationship type is in itemTypeId, and its values list the items of the other
	 * end. Property fields follow the order of itemTypeId.
	 */
	public List<AbstractInfoField> getContentFieldsByItemType(	ContentTypeEnum contentType, List<Long> itemTypeId) {
		List<AbstractInfoField> list = new LinkedList<>();

		// Constraints are keyed by the content type's ordinal widened to long; for example, the
		// constant with ordinal 2 reads key 2L.
		Collection<RelationshipTypeConstraint> values = typeModel.getRtsMap().values( (long) contentType.ordinal() );
		for ( RelationshipTypeConstraint relationshipTypeConstraint : values ) {
			// Sequence, spinoff, remake, sequel, like and IPTV genre relations never become filter fields.
			if (relationshipTypeConstraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.SEASON_SEQUENCE.getId().longValue()
				|| relationshipTypeConstraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.SPINOFF.getId().longValue()
				|| relationshipTypeConstraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.REMAKE.getId().longValue()
				|| relationshipTypeConstraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.SEQUEL.getId().longValue()
				|| relationshipTypeConstraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.LIKE.getId().longValue()
				|| relationshipTypeConstraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.IPTV_GENRE.getId().longValue() )
			continue; // не обрабатываем эти типы отношений

			RelationshipType relationshipType = relationshipTypeConstraint.getRelationshipType();
			String nameRu = getRelationById( relationshipType.getId() ).getNameRu();
			AbstractInfoField infoField= new AbstractInfoField( 
					relationshipTypeConstraint.getId(),
					TypesEnum.RELATION_TYPE,  
					nameRu , 
					relationshipTypeConstraint );
			
			Long fromItemType = relationshipType.getFromItemType().getId();
			Long toItemType = relationshipType.getToItemType().getId();

			List<String> valueSet = new LinkedList<>();

			// The from end is tested first, so when both ends are in itemTypeId the values come
			// from the to type. For example, a constraint from ANTHOLOGY to type T, with
			// itemTypeId [ANTHOLOGY, SHARE], gets the names of all T items.
			if ( itemTypeId.contains( fromItemType ) ) {
				getValueSetByItemType(infoField, toItemType, valueSet);

				list.add(infoField);
			} else if ( itemTypeId.contains( toItemType ) ) {
				getValueSetByItemType(infoField, fromItemType, valueSet);

				list.add(infoField);
			}
		}


		for ( Long typeId : itemTypeId ) {
			ItemType itemType = typeModel.getItemTypes().getById( typeId );
			List<ItemPropertyTypeGroup> itemPropertyTypeGroups = itemType.getItemPropertyTypeGroups();
			for ( ItemPropertyTypeGroup itemPropertyTypeGroup : itemPropertyTypeGroups ) {
				// A group with no content type applies to every content type. A group bound to
				// another content type is skipped.
				if ( itemPropertyTypeGroup.getContentType() != null && itemPropertyTypeGroup.getContentType() != contentType )
					continue;

				List<ItemPropertyType> itemPropertyTypes = itemPropertyTypeGroup.getItemPropertyTypes();
				for ( ItemPropertyType itemPropertyType : itemPropertyTypes ) {
					Long id = itemPropertyType.getId();

					// This local shadows the static map of the same name and holds one constant.
					// It is null when no constant has the id, and such a property is logged and
					// yields no field.
					ItemPropertyTypeEnum propertiesById = getPropertiesById( id );
					if ( propertiesById == null ) {
						log.warn("Exception: propertiesById is nul for itemTypeId [{}]", typeId);
						continue;
					}
					String nameRu = propertiesById.getNameRu();

					AbstractInfoField infoField= 
						new AbstractInfoField( 
								id,
								TypesEnum.ITEM_TYPE,  
								nameRu, 
								itemPropertyType );
					list.add( infoField );
				}	
			}
		}

		return list;
	}


	/**
	 * Replaces the field's value set with the NAME values of all items of the given type, ordered
	 * by AnthologyTools.sortItemsByWeight. Every such item must have a NAME property, because it
	 * is read without a null check.
	 */
	private void getValueSetByItemType(AbstractInfoField infoField,
			Long toItemType, List<String> valueSet) {
		Collection<Item> byType = anthologyModel.getItems().getByType( toItemType );

		List<Item> sorted = AnthologyTools.sortItemsByWeight( byType );
		for ( Item item : sorted ) {
			ItemProperty property = item.getProperty( ItemPropertyTypeEnum.NAME.getId() );
			String value = property.getValue();	
			valueSet.add(value);
		}
		infoField.setValueSet(valueSet);
	}

	/**
	 * Uses the ANTHOLOGY and SHARE item types, so SHARE relation ends also qualify.
	 */
	public List<AbstractInfoField> getContentFields(final ContentTypeEnum contentType) {
		List<AbstractInfoField> contentFieldsByItemType = 
				getContentFieldsByItemType(contentType, 
						Arrays.asList(
								ItemTypeEnum.ANTHOLOGY.getId() ,
								ItemTypeEnum.SHARE.getId() ) );

		return contentFieldsByItemType;
	}


	/**
	 * On first call it fills the map under the instance lock, and later calls only look ids up. An
	 * id that no constant has gives null, and if two constants share an id the later one in
	 * values() order wins.
	 */
	private synchronized ItemPropertyTypeEnum getPropertiesById(Long id) {
		if ( propertiesById == null ) {
			propertiesById = new HashMap<>();
			for ( ItemPropertyTypeEnum type : ItemPropertyTypeEnum.values() ) {
				propertiesById.put( type.getId(), type );
			}
		}

		return propertiesById.get( id );
	}

	/**
	 * Follows the same lazy pattern as getPropertiesById, except that IPTV_GENRE is never entered.
	 */
	private synchronized RelationshipTypeEnum getRelationById( Long id ) {
		if ( relationsById == null ) {
			relationsById = new HashMap<>();
			for ( RelationshipTypeEnum type : RelationshipTypeEnum.values() ) {
				if ( RelationshipTypeEnum.IPTV_GENRE != type )
					relationsById.put( type.getId(), type );
			}
		}

		return relationsById.get( id );
	}


	/**
	 * Every constraint of the content type that matches the relationship type rebuilds the result,
	 * so the last match wins. Values come from the from end unless it is ANTHOLOGY, SHARE, PERSON
	 * or ORGANIZATION, and otherwise from the to end under the same test. If both ends are in that
	 * set, the field has no value set.
	 */
	public AbstractInfoField getFieldByName(ContentTypeEnum contentType,
			RelationshipType searchedRelationshipType) {
		AbstractInfoField infoField = null;

		Long searchedRelationTypeId = searchedRelationshipType.getId();
		try {

			Collection<RelationshipTypeConstraint> rtValues = 
					typeModel.getRtsMap().values( (long) contentType.ordinal() );

			for ( RelationshipTypeConstraint relationshipTypeConstraint : rtValues ) {
				if ( relationshipTypeConstraint.getRelationshipType().getId().equals(
						searchedRelationTypeId ) ) {

					String nameRu = getRelationById( searchedRelationTypeId ).getNameRu();

					infoField= new AbstractInfoField( 
							relationshipTypeConstraint.getId(),
							TypesEnum.RELATION_TYPE,  
							nameRu , 
							relationshipTypeConstraint );

					List<String> valueSet = new LinkedList<>();

					Long fromItemTypeId = searchedRelationshipType.getFromItemType().getId();
					Long toItemTypeId = searchedRelationshipType.getToItemType().getId();

					if ( !ItemTypeEnum.ANTHOLOGY.getId().equals( fromItemTypeId ) &&
							!ItemTypeEnum.SHARE.getId().equals( fromItemTypeId ) &&
							!ItemTypeEnum.PERSON.getId().equals( fromItemTypeId ) &&
							!ItemTypeEnum.ORGANIZATION.getId().equals( fromItemTypeId ) ) {
						getValueSetByItemType( infoField, fromItemTypeId, valueSet );
					}  else if ( !ItemTypeEnum.ANTHOLOGY.getId().equals( toItemTypeId ) &&
							!ItemTypeEnum.SHARE.getId().equals( toItemTypeId ) &&
							!ItemTypeEnum.PERSON.getId().equals( toItemTypeId ) &&
							!ItemTypeEnum.ORGANIZATION.getId().equals( toItemTypeId ) ) {
						getValueSetByItemType( infoField, toItemTypeId, valueSet );
					}
				}
			}
		} catch ( Exception e ) {
		}

		return infoField;
	}

	public ClientAnthologyModel getAnthologyModel() {
		return anthologyModel;
	}

	/**
	 * The mini model receives only relationships. The anthology and share items are new and stand
	 * for the incoming content, and each value is linked to existing items of the client model.
	 */
	public MiniAnthologyModel getMiniAnthilogyModel(RawData rawData) {
		MiniAnthologyModel miniAnthologyModel = anthologyModel.createMiniModel();

		// Основные сущности
		Item antology = new Item(ItemTypeEnum.ANTHOLOGY.getType() );
		Item share = new Item(ItemTypeEnum.SHARE.getType() );

		//Добавляем сущность категории контента - если контент с данной категорией уже есть, то накидываем связи
		ItemTypeEnum categoryType = ItemTypeEnum.CATEGORY_TYPE;
		ItemPropertyTypeEnum property = ItemPropertyTypeEnum.CONTENT_TYPE;
		int ordinal = rawData.getContentType().ordinal();

		Item contentTypeItem = null;
		// The category is the first CATEGORY_TYPE item whose CONTENT_TYPE property equals the
		// content type's ordinal. Each category item must have that property, and if none matches,
		// no category link is made.
		Collection<Item> items = anthologyModel.getItems().getByType( categoryType.getId() );
		for ( Item item : items ) {
			ItemProperty ip = item.getProperty( property.getId() );

			if ( ordinal == ip.getIntegerValue() ) {
				contentTypeItem = item;
				break;
			}
		}

		if ( contentTypeItem != null ) {
			Relationship relationship = new Relationship( 
					RelationshipTypeEnum.CATEGORY_TO_ANTHOLOGY.getId(), 
					contentTypeItem, 
					antology );

			miniAnthologyModel.getRelationships().add( relationship );		
		}

		List<AbstractInfoField> fields = rawData.getFields();
		for ( AbstractInfoField abstractField : fields ) {
			switch ( abstractField.getType() ) {
			case ITEM_TYPE:
				// Only the ANTHOLOGY item type is checked, so property values always go to the
				// anthology item and never to the share item. A property type found in several
				// applicable groups is added once per group.
				ItemType itemType = typeModel.getItemTypes().getById( antology.getTypeId() );
				List<ItemPropertyTypeGroup> itemPropertyTypeGroups = itemType.getItemPropertyTypeGroups();
				for ( ItemPropertyTypeGroup itemPropertyTypeGroup : itemPropertyTypeGroups ) {
					if ( itemPropertyTypeGroup.getContentType() != null && 
							itemPropertyTypeGroup.getContentType() != ContentTypeEnum.values()[ordinal] )
						continue;

					List<ItemPropertyType> itemPropertyTypes = itemPropertyTypeGroup.getItemPropertyTypes();
					for ( ItemPropertyType itemPropertyType : itemPropertyTypes ) {
						if ( itemPropertyType.getId().equals( abstractField.getId() ) ) {
							ItemProperty ip = new ItemProperty( 
									antology, 
									abstractField.getId() , 
									abstractField.getValue() );

							antology.addProperty( ip );
						}
					}	
				}


				break;
			case RELATION_TYPE:
				// Relation fields carry their constraint as the property type, as both field
				// builders above set it.
				RelationshipTypeConstraint relationshipTypeConstraint = (RelationshipTypeConstraint) abstractField.getPropertyType();
				Long idItemTypeFrom = relationshipTypeConstraint.getRelationshipType().getFromItemType().getId();
				Long idItemTypeTo = relationshipTypeConstraint.getRelationshipType().getToItemType().getId();

				Collection<Item> itemsByType = null;
				// Candidate items come from the end that is not ANTHOLOGY. When neither end is
				// ANTHOLOGY, the from type is used.
				if ( idItemTypeFrom.equals( ItemTypeEnum.ANTHOLOGY.getId() ) ) {
					itemsByType = anthologyModel.getItems().getByType( idItemTypeTo );
				} else {
					itemsByType =anthologyModel.getItems().getByType( idItemTypeFrom );
				}

				// Each value links to the first item whose NAME matches it, ignoring case, and the
				// labelled continue then moves on to the next value; a value with no match adds
				// nothing. For example, the value "drama" on an ANTHOLOGY-from relation matches an
				// item named "Drama" and gives one relationship from the anthology to that item.
				item :
					for ( String field : abstractField.getValueSet() ) {
						for ( Item item : itemsByType ) {
							ItemProperty name = item.getProperty( ItemPropertyTypeEnum.NAME.getId() );
							String nameValue = name.getValue();
							if ( field.equalsIgnoreCase( nameValue ) ) {
								Relationship relationship = null;
								
								if ( idItemTypeFrom.equals( ItemTypeEnum.ANTHOLOGY.getId() ) ) {
									relationship = new Relationship( 
											relationshipTypeConstraint.getRelationshipType().getId() , 
											antology, 
											item );
								} else if ( idItemTypeTo.equals( ItemTypeEnum.ANTHOLOGY.getId() ) ) {								
									relationship = new Relationship( 
											relationshipTypeConstraint.getRelationshipType().getId() , 
											item, 
											antology );
								} else {
									// With no ANTHOLOGY end, the matched item is linked to the
									// share item instead.
									relationship = new Relationship( 
											relationshipTypeConstraint.getRelationshipType().getId() , 
											item, 
											share );
								}
								
								miniAnthologyModel.getRelationships().add( relationship );

								continue item;
							} 
						}
					}
				break;
			default:
				break;
			}
		}

		return miniAnthologyModel;
	}

	/**
	 * Searches the applicable groups of SHARE, then ANTHOLOGY, then SUBSCRIPTION, and returns the
	 * first hit. A property type shared by two of these item types is therefore reported from the
	 * earlier one, and null means none of them has it.
	 */
	public AbstractInfoField getFieldByName( ContentTypeEnum contentType,
			ItemPropertyType searchedPropertyType ) {
		//SHARE
		ItemType itemType = typeModel.getItemTypes().getById( ItemTypeEnum.SHARE.getId() );
		List<ItemPropertyTypeGroup> itemPropertyTypeGroups = itemType.getItemPropertyTypeGroups();
		for ( ItemPropertyTypeGroup itemPropertyTypeGroup : itemPropertyTypeGroups ) {
			if ( itemPropertyTypeGroup.getContentType() != null && 
					itemPropertyTypeGroup.getContentType() != contentType )
				continue;

			List<ItemPropertyType> itemPropertyTypes = itemPropertyTypeGroup.getItemPropertyTypes();
			for ( ItemPropertyType itemPropertyType : itemPropertyTypes ) {
				Long id = itemPropertyType.getId();
				if ( searchedPropertyType.getId().equals( id ) ) {
					String nameRu = getPropertiesById( id ).getNameRu();
					AbstractInfoField infoField = 
							new AbstractInfoField( 
									id, 
									TypesEnum.ITEM_TYPE, 
									nameRu, 
									itemPropertyType );
					return infoField;
				}
			}
		}

		//ANTHOLOGY
		itemType = typeModel.getItemTypes().getById( ItemTypeEnum.ANTHOLOGY.getId() );
		itemPropertyTypeGroups = itemType.getItemPropertyTypeGroups();
		for ( ItemPropertyTypeGroup itemPropertyTypeGroup : itemPropertyTypeGroups ) {
			if ( itemPropertyTypeGroup.getContentType() != null && 
					itemPropertyTypeGroup.getContentType() != contentType )
				continue;

			List<ItemPropertyType> itemPropertyTypes = itemPropertyTypeGroup.getItemPropertyTypes();
			for ( ItemPropertyType itemPropertyType : itemPropertyTypes ) {
				Long id = itemPropertyType.getId();
				if ( searchedPropertyType.getId().equals( id ) ) {
					String nameRu = getPropertiesById( id ).getNameRu();
					AbstractInfoField infoField = 
							new AbstractInfoField( 
									id, 
									TypesEnum.ITEM_TYPE, 
									nameRu, 
									itemPropertyType );
					return infoField;
				}
			}
		}

		//SUBSCRIPTION
		itemType = typeModel.getItemTypes().getById( ItemTypeEnum.SUBSCRIPTION.getId() );
		itemPropertyTypeGroups = itemType.getItemPropertyTypeGroups();
		for ( ItemPropertyTypeGroup itemPropertyTypeGroup : itemPropertyTypeGroups ) {
			if ( itemPropertyTypeGroup.getContentType() != null && 
					itemPropertyTypeGroup.getContentType() != contentType )
				continue;

			List<ItemPropertyType> itemPropertyTypes = itemPropertyTypeGroup.getItemPropertyTypes();
			for ( ItemPropertyType itemPropertyType : itemPropertyTypes ) {
				Long id = itemPropertyType.getId();
				if ( searchedPropertyType.getId().equals( id ) ) {
					String nameRu = getPropertiesById( id ).getNameRu();
					AbstractInfoField infoField = 
							new AbstractInfoField( 
									id, 
									TypesEnum.ITEM_TYPE, 
									nameRu, 
									itemPropertyType );
					return infoField;
				}
			}
		}

		return null;
	}

	/**
	 * The input map's keys are not read; each field is filed under the content type that its
	 * PreferredValue names. Each stored item id is looked up in the client model and added both as
	 * an offered value and as a selected one.
	 */
	public MultiValueHashMap<ContentTypeEnum, PreferredInfoField> createQualityMap(
			Map<ContentTypeEnum, PreferredValue> prefferedValuesByContentType) {
		MultiValueHashMap<ContentTypeEnum, PreferredInfoField> res =
				new MultiValueHashMap<ContentTypeEnum, PreferredInfoField>(MultiValueHashMap.LINKEDLIST_FACTORY);

		for ( PreferredValue preferredValue : prefferedValuesByContentType.values() ) {
			ContentTypeEnum contentType = preferredValue.getContentType();		

			MultiValueHashMap<Long, Long> itemsId = preferredValue.getValues();
			Iterator<Long> i = itemsId.keySet().iterator();
			while (i.hasNext()) {
				Long relConstarinId = i.next();
				// Each stored constraint id must be in the type model's id map, with a
				// relationship type that has an enum constant other than IPTV_GENRE, because both
				// lookups are dereferenced.
				RelationshipTypeConstraint relationshipTypeConstraint = typeModel.getRtscMapById().get(relConstarinId);

				RelationshipTypeEnum relationshipTypeEnum = getRelationById( relationshipTypeConstraint.getRelationshipType()
						.getId() );

				PreferredInfoField infoField = new PreferredInfoField(relConstarinId , 
						relationshipTypeEnum.getNameRu(), 
						relationshipTypeConstraint);

				for (Long itemId : itemsId.values(relConstarinId)) {			
					Item item = anthologyModel.getItems().getById(itemId);			
					infoField.addValue(itemId, item);
					infoField.addSelectedValue(itemId);
				}

				infoField.setIsEnabled(preferredValue.getEnabled().getAny(relConstarinId));

				res.put(contentType, infoField);
			}
		}

		return res;
	}

}
