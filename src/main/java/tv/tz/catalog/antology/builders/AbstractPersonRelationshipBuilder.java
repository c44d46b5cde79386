/*
 * Builds relationships from one item to named targets, creating any target item that is missing.
 * Subclasses supply parseValues, which turns raw strings into an ordered list of unique names, and
 * getItemByName, which looks a name up. build drives both, and new items go into the command pack
 * it is given.
 */
package tv.tz.catalog.antology.builders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

public abstract class AbstractPersonRelationshipBuilder extends
		AbstractRelationshipBuilder {

	private static final Logger log = LoggerFactory.getLogger(AbstractPersonRelationshipBuilder.class);

	public void init(RelationshipTypeEnum relationshipTypeEnum,
			String tagTypeName) {
		this.tagTypeName = tagTypeName;
		init(relationshipTypeEnum.getType());
	}

	/**
	 * Must append each new name to valuesInOrder and use contentValues to drop repeats, since both
	 * collections live across every string passed to one build call.
	 */
	protected abstract void parseValues(List<String> valuesInOrder,
			HashMap<String, String> contentValues, String val);

	@Override
	public Collection<Relationship> build(AnthologyCommandPack commandPack,
			RelationshipTypeConstraint relationshipTypeConstraint,
			List<String> values, Item fromItem) {
		checkRelationshipConstraint(relationshipTypeConstraint);

		ArrayList<Relationship> rels = new ArrayList<Relationship>();

		List<String> valuesInOrder = new ArrayList<String>();
		HashMap<String, String> contentValues = new HashMap<String, String>();

		for (String string : values) {
			parseValues(valuesInOrder, contentValues, string);
		}

		// Counts only relationships that are added, so weights run 0, 1, 2 in name order with no
		// gaps.
		int index = 0;
		for (String personName : valuesInOrder) {
			Item personItem = getItemByName(personName);
			if (personItem == null) {
				// The cap is checked before the item is created, so reaching it adds no unlinked
				// item to the command pack.
				if(rels.size()>=relationshipTypeConstraint.getMaxNumber()){
					log.warn("To many relationships");
					break;
				}
				// create item
				personItem = new Item(getRelationshipType().getToItemType());
				personItem.setCreatedDate(System.currentTimeMillis());
				personItem.setCreatedUserId(1L);

				ItemProperty nameProperty = new ItemProperty(personItem,
						ItemPropertyTypeEnum.NAME.getType().getId());
				nameProperty.setValue(personName);

				personItem.addProperty(nameProperty);

				commandPack.addItem(personItem);

				Relationship relationship = createRelationship(personItem);
				relationship.setId(null);
				relationship.setFromItem(fromItem);
				relationship.setWeight(index++);
				rels.add(relationship);

			} else {
				Relationship relationship = createRelationship(personItem);
				relationship.setId(null);
				relationship.setFromItem(fromItem);
				// For existing items the cap is checked after the relationship object is built;
				// that object is discarded when the loop stops.
				if(rels.size()>=relationshipTypeConstraint.getMaxNumber()){
					log.warn("To many relationships");
					break;
				}
					
				relationship.setWeight(index++);
				rels.add(relationship);
			}
		}

		// An empty result skips the minimum warning, so only a partly filled list is reported.
		if(!rels.isEmpty() && rels.size()<relationshipTypeConstraint.getMinNumber())
			log.warn("To low relationships");
			
		return rels;
	}

	protected abstract Item getItemByName(String personName);

}
