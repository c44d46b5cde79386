/*
 * Base for client-side command controllers: it keeps the command name given at construction and
 * narrows each incoming processing context to the client form before handing it to the subclass's
 * processClientCommand.
 */
package tv.tz.catalog.client;

import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.CommandController;

public abstract class AbstractClientCommandController implements
        CommandController {
    protected String name;

    public AbstractClientCommandController(String pName) {
        name = pName;
    }

    @Override
    public Object processCommand(MessageProcessingContext pUserSessionContext)
            throws ServerException {
        // The cast throws ClassCastException for any context that is not a client context.
        return processClientCommand((ClientMessageProcessingContext) pUserSessionContext);
    }

    protected abstract Object processClientCommand(ClientMessageProcessingContext pClientContext);

    @Override
    public String getName() {
        return name;
    }

}
