/*
 * Runs every injected validator against every command in a pack and gathers the applicable
 * validators' messages into one list. If any message was added, it throws a RuntimeException
 * holding all of them, one per line.
 */
package tv.tzf.anthology.validation;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.event.AntologyCommand;

/**
 * Validates input parameters against BL rules
 * 
 *
 */
@Named
@Singleton
public class AnthologyCommandValidator {

	/**
	 * Validators come from the container, and their list order sets the order of the messages.
	 */
	@Inject
	private List<AbstractValidator> abstractValidators;

	public void validate( AnthologyCommandPack commandPack){
		
		List<String> messages = new ArrayList<>();
		
		for(AntologyCommand command : commandPack.getCommands()){
			
			for(AbstractValidator validator : abstractValidators){				
				if(validator.isApplicable(command)){
					// The boolean result is ignored, so only appended messages make the pack fail.
					validator.validate(command, messages);
					
				}
			}
			
		}
		
		if(!messages.isEmpty()){
			String messStr = concatMessages(messages);
			throw new RuntimeException(messStr);
		}
		
		
		
	}

	private String concatMessages(List<String> messages) {
		StringBuilder sb = new StringBuilder();
		for(String string : messages){
			sb.append(string).append("\n");
		}
		return sb.toString();
	}
}
