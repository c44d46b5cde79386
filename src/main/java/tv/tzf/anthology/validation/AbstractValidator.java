/*
 * Base type for command validators: isApplicable picks the commands a validator handles, validate
 * appends error text to a shared list, and addMessage formats each entry.
 */
package tv.tzf.anthology.validation;

import java.util.List;

import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.Identifiable;

public abstract class AbstractValidator{

	public abstract boolean isApplicable(AntologyCommand<Identifiable> command);
	
	public abstract boolean validate(AntologyCommand<Identifiable> command, List<String> messages);
	
	public void addMessage(AntologyCommand antologyCommand,String message, List<String> messages){
		StringBuilder sb = new StringBuilder();
	
		// The entry is the object kind, " id=", the data id, then the text with no separator, so
		// callers supply any leading space.
		sb.append(antologyCommand.getObjectEnum()).append(" id=").append(antologyCommand.getData().getId())
			.append(message);
		messages.add(sb.toString());	
		
	}

	
}
