/*
 * Adds a relationship to the model's lookup maps, first filling in any endpoint item not yet
 * loaded by fetching it by id from the inherited items store. Prototype scope makes Spring create
 * a new model for each injection.
 */
package tv.tz.client.anthology;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.model.RelationshipModel;

@Named
@Scope("prototype")
public class MiniRelationshipModel extends RelationshipModel {

	
	@Override
	public void add(Relationship relationship) {
	
		if (!relationship.isFromItemLoaded()) {
			final Long fromItemId = relationship.getFromItemId();
			relationship.setFromItem(items.getById(fromItemId));
		}
		if (!relationship.isToItemLoaded()) {
			final Long toItemId = relationship.getToItemId();
			relationship.setToItem(items.getById(toItemId));
		}
		
		
		// Each relationship is filed under type plus source, type plus target, each endpoint
		// alone, its id and its type, so it can be reached from either side.
		fromRelationsByType.put(getKey(relationship.getTypeId(), relationship.getFromItemId()), relationship);
		toRelationsByType.put(getKey(relationship.getTypeId(), relationship.getToItemId()), relationship);
		fromRelationsByItem.put(relationship.getFromItemId(), relationship);
		toRelationsByItem.put(relationship.getToItemId(), relationship);
		
		byId.put(relationship.getId(), relationship);
		byType.put(relationship.getTypeId(), relationship);
	}

	
}
