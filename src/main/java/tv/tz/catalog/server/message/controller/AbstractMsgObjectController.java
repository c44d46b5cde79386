package tv.tz.catalog.server.message.controller;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.MessageProcessingContext;

/**
 * Abstract implementation of a object command processor
 */
public abstract class AbstractMsgObjectController implements MessageObjectProcessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractMsgObjectController.class);
    
    /**
     * This map is keyed by CommandController.getName(). Adding a second command with the same name
     * replaces the first.
     */
    protected Map<String, CommandController> commands = new HashMap<String, CommandController>();

    private String processorName;

    public AbstractMsgObjectController(String name) {
        processorName = name;
    }

    @Override
    public String getName() {
        return processorName;
    }

    protected void addCommand(CommandController newCommand) {
        commands.put(newCommand.getName(), newCommand);
    }

    @Override
    public Object processCommand(MessageProcessingContext userSessionContext) throws Exception {
        // An unknown command name throws ServerException here, so processCommand is never called
        // on null. The handler's result, null included, is returned unchanged.
        CommandController commandController = findCommandProcessor(userSessionContext, userSessionContext
                .getIncomingMessage().getCommandName());
        Object command = commandController.processCommand(userSessionContext);
        return command;
    }

    /**
     * Check at exist of command processor
     */
    protected CommandController findCommandProcessor(MessageProcessingContext processingContext, String command) {
        CommandController commandController = getCommand(command);
        if (commandController == null) {
            log.info("can't find "+command+" command");
            throw new ServerException("can't find "+ command + 
                    " command in " + getName() + " object");
        }
        return commandController;
    }


    /**
     * get available commands
     * 
     * @return unmodifiable view of the commands
     */
    public Collection<CommandController> getAvailableCommands() {
        // The returned collection is a read-only live view, so later addCommand calls show up in
        // it.
        return Collections.unmodifiableCollection(commands.values());
    }

    /**
     * Check at exists a specified command
     * 
     * @param pCommandName command name
     * @return true if command exists
     */
    @Override
    public boolean hasCommand(String pCommandName) {
        return commands.containsKey(pCommandName);
    }

    /**
     * get from map a specified command
     * 
     * @param pCommandName name of command to get
     * @return command
     */
    @Override
    public CommandController getCommand(String pCommandName) {
        return commands.get(pCommandName);
    }

    /**
     * get all commands
     * 
     * @return all commands
     */
    @Override
    public Collection<CommandController> getCommands() {
        return Collections.unmodifiableCollection(commands.values());
    }

    /**
     * setup commands to object controller
     */
    public void setCommands(Collection<CommandController> pCommands) {
        for (CommandController command : pCommands) {
            addCommand(command);
        }
    }
}
