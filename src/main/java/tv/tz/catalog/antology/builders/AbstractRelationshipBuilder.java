/*
 * Base for builders that turn string values into relationships of one configured type from a given
 * item. init stores the type, and createRelationship, getRelationshipType and
 * checkRelationshipConstraint all read it, so init must be called first. The model and type model
 * are injected for subclasses to look items up.
 */
package tv.tz.catalog.antology.builders;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

public abstract class AbstractRelationshipBuilder {

	protected RelationshipType relationshipType;
	
	@Inject
	protected ContentAnthologyModel anthologyModel;
	
	@Inject
	protected TypeModel typeModel;
	
	
	/**
	 * Set by the subclass init overloads alongside the type; it stays null when only
	 * init(RelationshipType) is used.
	 */
	protected String tagTypeName;

	public void init(RelationshipType relationshipType) {
		this.relationshipType = relationshipType;
	}

	protected Relationship createRelationship(Item toItem) {
		Relationship relationship = new Relationship(relationshipType.getId());
		relationship.setToItem(toItem);
		return relationship;
	}

	public RelationshipType getRelationshipType() {
		return relationshipType;
	}

	protected void checkRelationshipConstraint(
			RelationshipTypeConstraint relationshipTypeConstraint) {
		// Compares type ids with equals. When the constraint belongs to another type it throws a
		// RuntimeException naming both types, so build never runs against the wrong limits.
		if (!relationshipTypeConstraint.getRelationshipType().getId()
				.equals(getRelationshipType().getId())) {
			throw new RuntimeException(
					new StringBuilder().append("Invalid rel type ! expected: ")
							.append(getRelationshipType().getName())
							.append(" but found: ")
							.append(relationshipTypeConstraint
									.getRelationshipType().getName())
							.toString());
		}
	}

	public abstract Collection<Relationship> build(
			AnthologyCommandPack commandPack,
			RelationshipTypeConstraint relationshipTypeConstraint,
			List<String> values, Item fromItem);

	
	
	public String getTagTypeName() {
		return tagTypeName;
	}
	
	
}
