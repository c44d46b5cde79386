package tv.tz.catalog.server.message.controller;

import java.util.Collection;

import tv.tz.catalog.server.message.MessageProcessingContext;

/**
 * Handles the commands of one object. AbstractMessageController indexes processors by getName(),
 * so each name must be unique. getCommand returns null for an unknown name.
 */
public interface MessageObjectProcessor {

    /**
     * locate a specified command by its name
     * 
     * @param pCommandName name to locate
     * @return founded command or null
     */
    CommandController getCommand(String pCommandName);

    /**
     * locate a specified command by its name
     * 
     * @param pCommandName name to locate
     * @return true if command exists
     */
    boolean hasCommand(String pCommandName);

    /**
     * Process a command
     * 
     * @return result of a command processing
     */
    Object processCommand(MessageProcessingContext userSessionContext) throws Exception;

    /**
     * name of a object for witch this processor is designate
     * 
     * @return name of controller
     */
    String getName();

    /**
     * get all commands
     */
    Collection<CommandController> getCommands();

}
