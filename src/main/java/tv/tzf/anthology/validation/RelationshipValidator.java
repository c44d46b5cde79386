/*
 * Checks that a non-delete relationship command links items of the types its relationship type
 * declares. It looks up the type by id in the type model, then compares each end's item type id
 * with the declared from and to item type ids.
 */
package tv.tzf.anthology.validation;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.Identifiable;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;

@Named
@Singleton
public class RelationshipValidator extends AbstractValidator{


	@Inject
	private TypeModel typeModel;
	
	@Override
	public boolean isApplicable(AntologyCommand<Identifiable> command) {
		return AnthologyObjectEnum.RELATIONSHIP.equals(command.getObjectEnum());
	}

	@Override
	public boolean validate(AntologyCommand<Identifiable> command, List<String> messages) {
		
		
		
		boolean valid = true;
		// Delete commands skip both checks, so a relationship being removed is always reported
		// valid.
		if(!AntologyActionEnum.DELETE.equals(command.getAction())){
			Relationship relationship = (Relationship) command.getData();
			
			RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(relationship.getTypeId());
			
			if(!relationship.getFromItem().getTypeId().equals(relationshipType.getFromItemType().getId())){
				this.addMessage(command," wrong from item type "+relationship.getFromItem().getTypeId()+" should be "+relationshipType.getFromItemType().getId(), messages);
				valid = false;
			}
			
			// The two ends are checked independently, so one command can add two messages; for
			// example, a from item of type 3 where 5 is declared adds "wrong from item type 3
			// should be 5".
			if(!relationship.getToItem().getTypeId().equals(relationshipType.getToItemType().getId())){
				this.addMessage(command," wrong to item type "+relationship.getToItem().getTypeId()+" should be "+relationshipType.getToItemType().getId(), messages);
				valid = false;
			}
			
		}
		
		return valid;
	}

}
