package tv.tz.catalog.server.message.controller;

import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.MessageProcessingContext;

/**
 * Basic interface for all command processors
 */
public interface CommandController {

    /**
     * RESPONSE_WONT_SEND is null, so testing a result against it is a null check and must come
     * before any call on that result.
     */
    public static final String RESPONSE_EMPTY = "";
    public static final String RESPONSE_WONT_SEND = null;

    /**
     * process command
     */
    Object processCommand(MessageProcessingContext pContext) throws ServerException;

    /**
     * command name
     */
    String getName();

}
