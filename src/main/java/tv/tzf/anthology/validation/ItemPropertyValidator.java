/*
 * Validator chosen for item property commands. Its validate adds no message and returns true, so
 * such commands never fail here.
 */
package tv.tzf.anthology.validation;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.beans.factory.annotation.Autowired;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.AnthologyModel;
import tv.tzf.anthology.model.Identifiable;
import tv.tzf.anthology.model.TypeModel;

@Named
@Singleton
public class ItemPropertyValidator extends AbstractValidator {

	@Autowired
	private TypeModel typeModel;

	@Autowired
	private AnthologyModel anthologyModel;

	@Override
	public boolean isApplicable(AntologyCommand<Identifiable> command) {
		// This matches on the command's object kind only, whatever the action or data.
		return AnthologyObjectEnum.ITEM_PROPERTY.equals(command.getObjectEnum());
	}

	@Override
	public boolean validate(AntologyCommand<Identifiable> command, List<String> messages) {
		
		boolean valid  = true;
		
		return valid;
	}

}
