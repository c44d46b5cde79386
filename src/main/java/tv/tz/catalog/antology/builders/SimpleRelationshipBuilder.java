/*
 * Links the current item to existing items of the target type whose name property exactly equals
 * one of the values; it never creates items. Prototype scope means each container lookup returns a
 * new builder with its own init state.
 */
package tv.tz.catalog.antology.builders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Scope("prototype")
public class SimpleRelationshipBuilder extends AbstractRelationshipBuilder {

	private static final Logger log = LoggerFactory.getLogger(SimpleRelationshipBuilder.class);
	
	
	public void init(RelationshipTypeEnum relationshipTypeEnum,
			String tagTypeName) {
		this.tagTypeName = tagTypeName;
		init(relationshipTypeEnum.getType());
	}
	
	@Override
	public Collection<Relationship> build(AnthologyCommandPack commandPack,
			RelationshipTypeConstraint relationshipTypeConstraint,
			List<String> values, Item currentItem) {
		
		checkRelationshipConstraint(relationshipTypeConstraint);

		ArrayList<Relationship> rels = new ArrayList<Relationship>();

		ItemType toItemType = getRelationshipType().getToItemType();
		// Scans every item of the target type rather than the values. Output order therefore
		// follows this collection, and a value shared by several items links all of them, up to
		// the cap.
		Collection<Item> items = anthologyModel.getItems().getByType(toItemType.getId());
		
		for (Item item : items) {
			ItemProperty property = typeModel.getItemProperty( item , "name");
			// List.contains uses equals, so matching is case-sensitive and a value with extra
			// spaces matches nothing.
			if(!values.contains(property.getValue())){
				continue;
			}
			Relationship relationship = createRelationship(item);
			relationship.setId(null);
			relationship.setFromItem(currentItem);

			if(rels.size()>=relationshipTypeConstraint.getMaxNumber()){
				log.warn("To many relationships on {}, {} - {}, type {}");
				break;
			}
			
			rels.add(relationship);
		}

		// Only a non-empty result below the minimum is logged; when nothing is found, an empty
		// list is returned silently.
		if(!rels.isEmpty() && rels.size()<relationshipTypeConstraint.getMinNumber())
			log.warn("To low relationships on {} - {}, type {}");
			
		return rels;
	}

	
	
}
