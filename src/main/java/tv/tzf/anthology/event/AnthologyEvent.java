/*
 * Wraps one command so it can be passed through an event dispatcher to listeners. The event
 * carries nothing else.
 */
package tv.tzf.anthology.event;

import tv.tzf.anthology.model.Identifiable;

@SuppressWarnings("rawtypes")
public class AnthologyEvent<T extends Identifiable> {

    private final AntologyCommand<T> command;

    public AnthologyEvent(AntologyCommand<T> command) {
        super();
        this.command = command;

    }

    public AntologyCommand<T> getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "AnthologyEvent [command=" + command + "]";
    }

}
