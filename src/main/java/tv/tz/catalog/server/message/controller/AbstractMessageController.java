/*
 * Routes messages to per-object processors and builds reply messages. The injected list of
 * MessageObjectProcessor instances is indexed once by each processor's name. getMessageProcessor
 * then looks up a message's object name in that map. createResponseMessage copies object name,
 * command name and object id from a request into a new message, and gives a blocking request's
 * reply its request id.
 */
package tv.tz.catalog.server.message.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.message.BlockingMessage;
import tv.tz.catalog.server.message.BlockingMessageType;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageException;
import tv.tz.catalog.server.message.MessageFactory;

/**
 * Basic class for all root level controllers
 */
public class AbstractMessageController  {

    private static final Logger log = LoggerFactory.getLogger(AbstractMessageController.class);

    /** list of a object command processors */
    private Map<String, MessageObjectProcessor> targetObjectProcessor = new HashMap<String, MessageObjectProcessor>();

    @Inject
    private MessageFactory messageFactory;

    public AbstractMessageController() {
    }

    /**
     * locate processor for a specified object
     */
    public MessageObjectProcessor getMessageProcessor(Message pMessage) {
        // An object name that no injected processor reported raises MessageException instead of
        // returning null.
        if (targetObjectProcessor.containsKey(pMessage.getObjectName())) {
            return targetObjectProcessor.get(pMessage.getObjectName());
        } else {
            throw new MessageException("can't locate object name= " + pMessage.getObjectName());
        }
    }

    @Inject
    public void setCommandProcessors(List<MessageObjectProcessor> list) {
        for (MessageObjectProcessor processor : list) {
            // If two processors report the same name, the later one in the list replaces the
            // earlier one.
            targetObjectProcessor.put(processor.getName(), processor);
            if (log.isInfoEnabled()) {
                log.info("-----------+++++++++++---------------");
                log.info("ADD COMMAND MODULE:"+processor.getName());
                for (CommandController command : processor.getCommands()) {
                    log.info("    "+command.getName());
                }
                log.info("   ");

            }
        }

    }

    public MessageFactory getMessageFactory() {
        return messageFactory;
    }

    public void setMessageFactory(MessageFactory pMessageFactory) {
        messageFactory = pMessageFactory;
    }

    /**
     * Create a response message in sync with a request
     */
    public Message createResponseMessage(Message message) {
        // create a new message
        Message resMessage;
        // This is an exact class comparison, so a subclass of BlockingMessage takes the
        // plain-message path.
        if (message.getClass() == BlockingMessage.class) {
            resMessage = new BlockingMessage();
            BlockingMessage requestMessage = (BlockingMessage) message;
            BlockingMessage responseMessage = (BlockingMessage) resMessage;
            // Only a REQUEST gets a RESPONSE-typed reply carrying its request id; other blocking
            // types yield a BlockingMessage with neither value copied.
            if (requestMessage.getType() == BlockingMessageType.REQUEST) {
                responseMessage.setType(BlockingMessageType.RESPONSE);
                responseMessage.setRequestId(requestMessage.getRequestId());
            }

        } else {
            // messageFactory must be injected or set first; otherwise this call throws
            // NullPointerException.
            resMessage = getMessageFactory().createMessage();
        }
        resMessage.setObjectName(message.getObjectName());
        resMessage.setCommandName(message.getCommandName());
        resMessage.setObjectId(message.getObjectId());

        resMessage.markAsAllowed();

        return resMessage;
    }

}
