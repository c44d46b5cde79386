/*
 * Base for command factories. It builds Message and BlockingMessage instances marked allowed and
 * stamped with the subclass's object name. It also builds replies that echo a request's object
 * name, command and object id. For a blocking request the reply is typed RESPONSE and carries the
 * request id, which TcpUserSessionImpl uses to route it back to the waiting future.
 */
package tv.tz.catalog.server.message;

public abstract class AbstractCommandFactory implements IAbstractCommandFactory {

    protected Message createMessage(String command) {
        Message message = new Message();
        message.setObjectName(getObjectName());
        message.setCommandName(command);
        message.markAsAllowed();
        return message;
    }

    public  Message createMessage() {
        Message message = new Message();
        message.markAsAllowed();
        return message;
    }

    public  BlockingMessage createBlockingMessage() {
        BlockingMessage message = new BlockingMessage();
        message.markAsAllowed();
        return message;
    }

    /**
     * Typed REQUEST; the request id is left for the sender to set.
     */
    protected BlockingMessage createBlockingMessage(String command) {
        BlockingMessage message = createBlockingMessage();
        message.setType(BlockingMessageType.REQUEST);
        message.setObjectName(getObjectName());
        message.setCommandName(command);
        return message;
    }




    @Override
    public Message createResponseMessage(Message message) {
        Message resMessage;
        // Exact class test, so a subclass of BlockingMessage gets a plain Message reply. A
        // BlockingMessage that is not a REQUEST gets a reply with no type and no request id.
        if (message.getClass()==BlockingMessage.class) {
            resMessage = createBlockingMessage();
            BlockingMessage requestMessage = (BlockingMessage) message;
            BlockingMessage responseMessage = (BlockingMessage) resMessage;
            if (requestMessage.getType()==BlockingMessageType.REQUEST) {
                responseMessage.setType(BlockingMessageType.RESPONSE);
                responseMessage.setRequestId(requestMessage.getRequestId());
            }

        } else {
            resMessage = createMessage();
        }

        resMessage.setObjectName(message.getObjectName());
        resMessage.setCommandName(message.getCommandName());
        resMessage.setObjectId(message.getObjectId());
        resMessage.markAsAllowed();
        return resMessage;
    }
}
