/*
 * Routes client messages to the processor registered under the message's object name, and builds
 * replies that mirror a request. The injector passes every MessageObjectProcessor to
 * setCommandProcessors, which fills the name-keyed map. getMessageProcessor looks processors up by
 * object name, and createResponseMessage uses the injected factory, so both must be set before
 * messages are handled.
 */
package tv.tz.catalog.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageException;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.catalog.server.message.controller.MessageObjectProcessor;

public class AbstractClientMessageController {
    protected static final Logger log = LoggerFactory
            .getLogger(AbstractClientMessageController.class);
    /**
     * Keyed by processor name, so a later processor with the same name replaces an earlier one.
     */
    private Map<String, MessageObjectProcessor> targetObjectProcessor;
    @Inject
    private ClientMessageFactory messageFactory;

    public AbstractClientMessageController() {
        targetObjectProcessor = new HashMap<String, MessageObjectProcessor>();
    }

    public MessageObjectProcessor getMessageProcessor(Message pMessage) {
        // An object name with no registered processor raises MessageException rather than
        // returning null.
        if (targetObjectProcessor.containsKey(pMessage.getObjectName())) {
            return targetObjectProcessor.get(pMessage.getObjectName());
        } else
            throw new MessageException("can't locate object name= "
                    + pMessage.getObjectName());
    }

    @Inject
    public void setCommandProcessors(List<MessageObjectProcessor> list) {
        for (MessageObjectProcessor processor : list) {
            targetObjectProcessor.put(processor.getName(), processor);
            if (log.isInfoEnabled()) {
                log.info("-----------+++++++++++---------------");
                log.info("ADD COMMAND MODULE:" + processor.getName());
                for (CommandController lCommand : processor.getCommands()) {
                    log.info("    " + lCommand.getName());
                }
                log.info("   ");
            }

        }
    }

    public ClientMessageFactory getMessageFactory() {
        return messageFactory;
    }

    public void setMessageFactory(ClientMessageFactory pMessageFactory) {
        messageFactory = pMessageFactory;
    }

    public Message createResponseMessage(Message message) {
        // Object name, command name and id are copied so the reply goes back to the same target as
        // the request.
        Message resMessage = getMessageFactory().createMessage();
        resMessage.setObjectName(message.getObjectName());
        resMessage.setCommandName(message.getCommandName());
        resMessage.setObjectId(message.getObjectId());
        resMessage.markAsAllowed();
        return resMessage;
    }

}
