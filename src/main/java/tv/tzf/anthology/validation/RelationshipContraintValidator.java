/*
 * Checks a relationship command against the maximum count in its type's constraint. It resolves
 * the relationship type by id, fetches that type's constraint, and counts the stored relationships
 * of the same type from the same from item in the content model.
 */
package tv.tzf.anthology.validation;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.Identifiable;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

/**
 * verifies relationship type and fromItem ==> relationship type constraint
 * */

public class RelationshipContraintValidator extends AbstractValidator{

	@Inject
	private TypeModel typeModel;
	
	
	@Inject
	private ContentAnthologyModel anthologyModel;
	
	@Override
	public boolean isApplicable(AntologyCommand<Identifiable> command) {
		return AnthologyObjectEnum.RELATIONSHIP.equals(command.getObjectEnum());
	}

	@Override
	public boolean validate(AntologyCommand<Identifiable> command, List<String> messages) {
		
		Relationship relationship = (Relationship) command.getData();
		
		RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(relationship.getTypeId());
		
		// With no constraint for the type, no limit applies; a from item with a null id also skips
		// the count.
		RelationshipTypeConstraint rtc = typeModel.getRtscMapByRelTypeId().get(relationshipType.getId());
		boolean valid = true;
		
		if(rtc!=null && relationship.getFromItem().getId() != null){
			Collection<Relationship> rels = anthologyModel.getRelationships().getByTypeAndItem(relationship.getFromItem(),  relationship.getTypeId());
			// This fails only when the count strictly exceeds the maximum: with a maximum of 2 and
			// 2 existing relationships, the check passes.
			if(rels.size() > rtc.getMaxNumber()) {
				this.addMessage(command, "Max relationships in RTC reached", messages);
				valid = false;
			}
				
		};
		
		return valid;
	}

}
