/*
 * Runs a command pack through a fixed sequence: validation, the subclass's database step, one
 * event per command fired in pack order, then the subclass's extra step. Errors from validation or
 * the database step propagate as thrown, whereas any exception from event firing or the extra step
 * is logged at debug level and rethrown as a ServerException wrapping it.
 */
package tv.tzf.anthology;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.ServerException;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.event.AnthologyEvent;
import tv.tzf.anthology.event.AnthologyEventDispatcher;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.validation.AnthologyCommandValidator;

public abstract class AnthologySyncManager implements IAnthologySyncManager {
    private static final Logger log = LoggerFactory.getLogger(AnthologySyncManager.class);

    @Inject
    private AnthologyEventDispatcher eventDispatcher;

    @Inject
    private AnthologyCommandValidator anthologyCommandValidator;

    @Override
    public void processCommandPack(AnthologyCommandPack commandPack) {
        anthologyCommandValidator.validate(commandPack);
        // The database step runs only after validate returns normally, and events fire only after
        // this step completes.
        executeCommandsOnDB(commandPack);

        log.debug("Execute command pack {}", commandPack.printCommandPack());
        try {
            // Holding the dispatcher's lock keeps one pack's events together when several packs go
            // through this method at once.
            synchronized (eventDispatcher) {
                List<AntologyCommand> commands = commandPack.getCommands();
                for (AntologyCommand antologyCommand : commands) {
                    AnthologyEvent anthologyEvent = new AnthologyEvent(antologyCommand);
                    eventDispatcher.fireEvent(anthologyEvent);
                }
            }
            executeCommandsExt(commandPack);
            log.debug("Executed commmand pack " + commandPack.toString());
        } catch (Exception e) {
            log.debug("Exception on execute commmand pack " + commandPack.toString(), e);
            throw new ServerException(e.getMessage(), e);
        }
    }

    protected abstract void executeCommandsOnDB(AnthologyCommandPack commandPack);

    protected abstract void executeCommandsExt(AnthologyCommandPack commandPack);
}
