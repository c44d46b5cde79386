/*
 * Keeps loaded relationships with four lookup indexes so linked items can be found from either
 * end. add resolves both endpoint ids to Item objects through the ItemModel given to setItems,
 * stores the relationship through the parent model, then files it in every index. remove by id
 * clears the same four indexes. The by-type indexes answer typed queries, and the by-item indexes
 * serve per-item lookup and bulk removal.
 */
package tv.tzf.anthology.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.MultiValueHashMap;
import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.type.RelationshipType;

/**
 * Prototype scope gives every injection point its own instance with separate indexes.
 */
@Named
@Scope("prototype")
public class RelationshipModel extends AbstractDataModel<Relationship> {
	
	private static final Logger log = LoggerFactory.getLogger(RelationshipModel.class);
	
	/**
	 * If this is unset, add fails on the item lookup and only logs a warning.
	 */
	protected ItemModel items;
	
	/**
	 * Keyed by getKey(typeId, itemId): the from map files a relationship under its source item and
	 * the to map under its target. So key "5 - 42" means item 42 as source in one map and as
	 * target in the other.
	 */
	protected MultiValueHashMap<String, Relationship> fromRelationsByType;
	protected MultiValueHashMap<String, Relationship> toRelationsByType;
	
	/**
	 * Keyed by plain item id, whatever the relationship type.
	 */
	protected MultiValueHashMap<Long, Relationship> fromRelationsByItem;
	protected MultiValueHashMap<Long, Relationship> toRelationsByItem;
	
	public RelationshipModel() {
		
		this.fromRelationsByType = new MultiValueHashMap<String, Relationship>();
		this.toRelationsByType = new MultiValueHashMap<String, Relationship>();
		
		
		this.fromRelationsByItem = new MultiValueHashMap<Long, Relationship>();
		this.toRelationsByItem = new MultiValueHashMap<Long, Relationship>();
		
	}
	
	public void setItems(ItemModel items) {
		this.items = items;
	}
	
	@Override
	public void add(Relationship data) {

		// Any failure, including a null or unknown endpoint id, is logged as a warning rather than
		// thrown. These checks run before super.add, so a rejected relationship is neither stored
		// nor indexed.
		try {
			
			Long fromItemId = data.getFromItemId();
			
			if(fromItemId == null) {
				throw new RuntimeException("Relationship "+ data +" with from item null");
			}
				
			Item fromItem = items.getById(fromItemId);
			
			if (fromItem == null) {
				throw new RuntimeException("Relationship "+ data +" without from item id="+fromItemId);
			}
			
			data.setFromItem(fromItem);
			
			Long toItemId = data.getToItemId();
			if (toItemId == null) {
				throw new RuntimeException("Relationship "+ data +" with to item null");
			}				
			Item toItem = items.getById(toItemId);
			if (toItem == null) {
				throw new RuntimeException("Relationship "+ data +" without to item id="+toItemId);
			}				
			data.setToItem(toItem);
			
			super.add(data);
			
			fromRelationsByType.put(getKey(data.getTypeId(), data.getFromItemId()), data);
			toRelationsByType.put(getKey(data.getTypeId(), data.getToItemId()), data);
			
			fromRelationsByItem.put(data.getFromItemId(), data);
			toRelationsByItem.put(data.getToItemId(), data);
			
		} catch(Throwable t) {
			log.warn("Error: " + t.getMessage());
		}
	}
	
	@Override
	public Relationship remove(Long id) {
		// Index entries are matched by relationship id through Relationship.equalsById, and are
		// touched only when the parent model held the id.
		Relationship rel = super.remove(id);
		
		if(rel!=null) {
			fromRelationsByType.remove(getKey(rel.getTypeId(), rel.getFromItemId()), rel, Relationship.equalsById);
			toRelationsByType.remove(getKey(rel.getTypeId(), rel.getToItemId()), rel, Relationship.equalsById);
			
			fromRelationsByItem.remove(rel.getFromItemId(), rel, Relationship.equalsById);
			toRelationsByItem.remove(rel.getToItemId(), rel, Relationship.equalsById);
		}
		
		return rel;
	}
	
	@Override 
	public Relationship update(Relationship rel) {
		// Returns null when the parent update finds nothing; otherwise the returned object takes
		// rel's item references.
		Relationship oRel = super.update(rel);
		
		if(oRel == null) {
			return null;
		}
		
		oRel.setFromItem(rel.getFromItem());
		oRel.setToItem(rel.getToItem());
		
		return oRel;
	}
	
	public Collection<Item> getItems(RelationshipType relType, Item item) {
		
		Collection<Item> res = new ArrayList<Item>();
		
		// The same key is read from the from map when the item can be a source, and from the to
		// map when it can be a target.
		String key = getKey(relType.getId(), item.getId());
	
		if(!relType.getFromItemType().getId().equals(item.getTypeId()) && 
			!relType.getToItemType().getId().equals(item.getTypeId())) {
			throw new RuntimeException("Wrong item type "+item.getTypeId()+" for " + relType.getName());
		}
		
		// Both branches run for a type linking an item type to itself, giving sorted targets
		// followed by sorted sources. Each list is copied before sorting by Relationship's natural
		// order.
		if(relType.getFromItemType().getId().equals(item.getTypeId())) {

			List<Relationship> collection = new ArrayList<Relationship>(fromRelationsByType.values(key));
			Collections.sort(collection);

			for(Relationship relationship : collection) {
				res.add(relationship.getToItem());
			}
			
			
		}
		
		if(relType.getToItemType().getId().equals(item.getTypeId())) {

			List<Relationship> collection = new ArrayList<Relationship>(toRelationsByType.values(key));
			Collections.sort(collection);
			
			for(Relationship relationship : collection) {
				res.add(relationship.getFromItem());
			}		
			
		}
		
		return res;
		
	}
	
	/**
	 * Takes the first result of getItems, so for a self-linking type the first sorted target wins
	 * over any source. Returns null when nothing is linked.
	 */
	public Item getItem(RelationshipType relType, Item item) {
		Collection<Item> items = getItems(relType, item);
		if(!items.isEmpty()) {
			return items.iterator().next();
		}
		return null;
	}
	
	public void remove(Item i, Set<Long> relationshipTypeIds) {
		
		// Ids are gathered first and removed afterwards, so the by-item indexes are not changed
		// while being iterated. A relationship found in both lists is removed once.
		HashSet<Long> relToRemove = new HashSet<Long>();
		
		Collection<Relationship> fromRels = fromRelationsByItem.values(i.getId());
		for(Relationship r : fromRels) {

			// A null set of type ids selects every type.
			if(relationshipTypeIds!=null && !relationshipTypeIds.contains(r.getTypeId())) {
				continue;
			}
			relToRemove.add(r.getId());
			
		}
		
		Collection<Relationship> toRels = toRelationsByItem.values(i.getId());
		for(Relationship r : toRels) {

			if(relationshipTypeIds!=null && !relationshipTypeIds.contains(r.getTypeId())) {
				continue;
			}
			relToRemove.add(r.getId());
			
		}		
		
		for(Long relId : relToRemove) {
			remove(relId);
		}
	}
	
	/**
	 * Returns the relationships themselves, unsorted, with the type resolved through typeModel. An
	 * item matching neither end type throws.
	 */
	public Collection<Relationship> getByTypeAndItem(Item item, Long relTypeId) {
		
		Collection<Relationship> rels = new ArrayList<Relationship>();
		
		String key = getKey(relTypeId, item.getId());
		
		RelationshipType relType = typeModel.getRelationshipTypes().getById(relTypeId);
		
		if(relType.getFromItemType().getId().equals(item.getTypeId()) && 
				relType.getToItemType().getId().equals(item.getTypeId())) {
		
				rels.addAll(fromRelationsByType.values(key));
				rels.addAll(toRelationsByType.values(key));
						
		} else if(relType.getFromItemType().getId().equals(item.getTypeId())) {
			rels.addAll(fromRelationsByType.values(key));
		} else if(relType.getToItemType().getId().equals(item.getTypeId())) {
			rels.addAll(toRelationsByType.values(key));
		} else {
			throw new RuntimeException("Wrong item type "+item.getTypeId()+" for " + relType.getName());
		}
		
		return rels;
		
		
	}
	
	public Collection<Relationship> getByItem(Long itemId) {
		
		// Keying by relationship id keeps one copy of a relationship that has the item at both
		// ends. Result order follows the HashMap.
		HashMap<Long, Relationship> res = new HashMap<Long, Relationship>();
		
		Collection<Relationship> values = fromRelationsByItem.values(itemId);
		for(Relationship relationship : values) {
			res.put(relationship.getId(), relationship);
		}

		values = toRelationsByItem.values(itemId);
		for(Relationship relationship : values) {
			res.put(relationship.getId(), relationship);
		}
		
		return res.values();
		
	}


	@Override
	AnthologyObjectEnum getObjectType() {
		return AnthologyObjectEnum.RELATIONSHIP;
	}


	@Override
	AnthologyObjectEnum getObjectPropertyType() {
		return AnthologyObjectEnum.RELATIONSHIP_PROPERTY;
	}
	
	/**
	 * Type 5 and item 42 give "5 - 42"; a null id prints as "null".
	 */
	protected String getKey(Long relationshipTypeId, Long itemId) {
		return String.format("%s - %s", relationshipTypeId, itemId);
	}
}
