/*
 * Processing context for a message the client received. It adds the session as a ClientSession and
 * a type code telling whether the message was awaited, unexpected or a timeout stub; GetType
 * derives that code.
 */
package tv.tz.catalog.client;

import tv.tz.catalog.server.TcpUserSession;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;

public class ClientMessageProcessingContext extends MessageProcessingContext {

    public static final int MESSAGE_TYPE_TIMEOUT = 0;

    public static final int MESSAGE_TYPE_WANTED = 1;

    public static final int MESSAGE_TYPE_UNWANTED = 2;

    private ClientSession clientSession;

    private int messageType;

    /**
     * Timeout wins over wanted: GetType(true, true) gives TIMEOUT, GetType(true, false) gives
     * WANTED, and GetType(false, false) gives UNWANTED.
     */
    public final static int GetType(final boolean wanted, final boolean timedOut) {
        if (timedOut)
            return MESSAGE_TYPE_TIMEOUT;

        if (wanted)
            return MESSAGE_TYPE_WANTED;
        else
            return MESSAGE_TYPE_UNWANTED;
    }

    public ClientMessageProcessingContext(TcpUserSession userSession,
            Message message, Message responseMessage, final int messageType) {
        super(userSession, message, responseMessage);
        this.messageType = messageType;
        // A null session passes this cast and is then rejected by the instanceof check below with
        // IllegalStateException.
        clientSession = (ClientSession) userSession;
        if (!(userSession instanceof ClientSession)) {
            throw new IllegalStateException(TcpUserSession.class.getName()
                    + "must be " + ClientSession.class.getName());
        }
    }

    public ClientSession getClientSession() {
        return clientSession;
    }

    public int getMessageType() {
        return messageType;
    }
}
