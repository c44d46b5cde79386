/*
 * Indexes relationship types by the item type at each end, so findRelationshipType can list the
 * types an item type takes part in, as source or as target.
 */
package tv.tzf.anthology.model;

import java.util.ArrayList;
import java.util.List;

import tv.tz.catalog.MultiValueHashMap;
import tv.tzf.anthology.type.RelationshipType;

public class RelationshipTypeModel extends AbstractTypeModel<RelationshipType> {
	
	MultiValueHashMap<Long, RelationshipType> byFromItemType;
	MultiValueHashMap<Long, RelationshipType> byToItemType;
	
	public RelationshipTypeModel() {
		this.byFromItemType = new MultiValueHashMap<Long, RelationshipType>();
		this.byToItemType = new MultiValueHashMap<Long, RelationshipType>();
	}


	@Override
	public void add(RelationshipType type) {
		super.add(type);
		
		byFromItemType.put(type.getFromItemType().getId(), type);
		byToItemType.put(type.getToItemType().getId(), type);
		
	}
	
	
	/**
	 * A type whose two ends share the item type appears twice.
	 */
	public List<RelationshipType> findRelationshipType(Long itemTypeId) {
		
		List<RelationshipType> res = new ArrayList<RelationshipType>();
		
		res.addAll(byFromItemType.values(itemTypeId));
		res.addAll(byToItemType.values(itemTypeId));
		
		return res;
	}

}
