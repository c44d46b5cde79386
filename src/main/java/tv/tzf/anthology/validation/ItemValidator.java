/*
 * Validator chosen for every item command, whatever its action; validate adds no message and
 * returns true, so it never rejects a pack.
 */
package tv.tzf.anthology.validation;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.Identifiable;

@Named
@Singleton
public class ItemValidator extends AbstractValidator{

	
	@Override
	public boolean isApplicable(AntologyCommand<Identifiable> command) {
		return AnthologyObjectEnum.ITEM.equals(command.getObjectEnum());
	}

	@Override
	public boolean validate(AntologyCommand<Identifiable> command, List<String> messages) {
		
		boolean valid = true;
		
		return valid;
	}

}
