/*
 * Links the current item to existing items given by numeric id, keeping only those found in the
 * model whose type matches the relationship's target type. Spring prototype scope gives each
 * lookup a fresh instance, so state set by init belongs to that instance.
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
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Scope("prototype")
public class AnthologyRelationshipBuilder extends AbstractRelationshipBuilder {

	private static final Logger log = LoggerFactory.getLogger(AnthologyRelationshipBuilder.class);
	
	@Override
	public Collection<Relationship> build(AnthologyCommandPack commandPack,
			RelationshipTypeConstraint relationshipTypeConstraint,
			List<String> values, Item currentItem) {
		checkRelationshipConstraint(relationshipTypeConstraint);

		ArrayList<Relationship> rels = new ArrayList<Relationship>();

		ItemType toItemType = getRelationshipType().getToItemType();

		for (String value : values) {
			// Long.parseLong throws NumberFormatException on a non-numeric value, which ends the
			// whole build.
			Item item = anthologyModel.getItems().getById(Long.parseLong(value));
			// Ids that are unknown or that point at another item type are skipped without counting
			// toward the cap.
			if (item == null || !item.getTypeId().equals(toItemType.getId()))
				continue;

			Relationship relationship = createRelationship(item);
			relationship.setId(null);
			relationship.setFromItem(currentItem);

			// Stops at the constraint's maximum; with a maximum of 2 and three valid ids, the
			// third is dropped.
			if(rels.size()>=relationshipTypeConstraint.getMaxNumber()){
				log.warn("To many relationships on {}, {} - {}, type {}");
				break;
			}
			
			rels.add(relationship);
		}

		if(!rels.isEmpty() && rels.size()<relationshipTypeConstraint.getMinNumber())
			log.warn("To low relationships on {} - {}, type {}");
			
		return rels;
	}

	public void init(RelationshipTypeEnum relationshipTypeEnum,
			String tagTypeName) {
		this.tagTypeName = tagTypeName;
		init(relationshipTypeEnum.getType());
	}
	
	
}
