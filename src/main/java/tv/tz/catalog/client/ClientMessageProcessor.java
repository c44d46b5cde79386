/*
 * Handles each message the client receives, whether it comes off the wire or is a timeout stub
 * from a timer. processMessage builds a mirrored reply, passes blocking responses to the session,
 * cancels any wait timer and records whether the message was awaited. It then runs the object
 * processor under the session lock. Timer tasks from startWaitTimerTask reprocess the stub with
 * timedOut set, so timeouts take the same path as real replies.
 */
package tv.tz.catalog.client;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.TcpUserSession;
import tv.tz.catalog.server.message.BlockingMessage;
import tv.tz.catalog.server.message.BlockingMessageType;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.MessageObjectProcessor;

@Named
@Singleton
public class ClientMessageProcessor extends AbstractClientMessageController {

    @Inject
    private ClientTimer timer;

    public ClientMessageProcessor() {
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public Message processMessage(Message pMessage,
            TcpUserSession pCurrentUserSession) throws ServerException {
        return processMessage(pMessage, pCurrentUserSession, false);
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public Message processMessage(Message pMessage,
            TcpUserSession pCurrentUserSession, boolean timedOut)
            throws ServerException {

        Message responseMessage = createResponseMessage(pMessage);
        ClientSession clientSession = (ClientSession) pCurrentUserSession;

        // Only an exact BlockingMessage of type RESPONSE that carries a request id is handed to
        // the session; the getClass comparison does not match subclasses.
        if (pMessage.getClass() == BlockingMessage.class
                && ((BlockingMessage) pMessage).getType() == BlockingMessageType.RESPONSE
                && ((BlockingMessage) pMessage).getRequestId() != null) {
            clientSession.recieveBlockingResponse((BlockingMessage) pMessage);
        }
        // True when a timer was waiting on this message's uniq key; that timer is cancelled and
        // removed here, before the processor runs.
        final boolean wanted = clientSession.cancelTimer(pMessage);
        MessageProcessingContext lUserSessionContext = new ClientMessageProcessingContext(
                clientSession, pMessage, responseMessage,
                ClientMessageProcessingContext.GetType(wanted, timedOut));

        MessageObjectProcessor lProcessor = getMessageProcessor(pMessage);
        try {
            // Locking the session shares a monitor with ClientSession's synchronized timer
            // methods, so command handling and timer bookkeeping do not interleave.
            synchronized (clientSession) {

                responseMessage.setCommandValue(lProcessor
                        .processCommand(lUserSessionContext));
            }

        } catch (Throwable e) {
            // Any failure is logged and swallowed, and the reply is still returned with no command
            // value set.
            log.error("Error processing message: ", e);
        }

        return responseMessage;
    }

    public ClientTimerTask startWaitTimerTask(
            final ClientSession clientSession, final Message message,
            long timeout) {
        ClientTimerTask timerTask = new ClientTimerTask() {

            @Override
            public void execute() {
                log.info("wait timeout expired for command: {}",
                        message.toString());
                processMessage(message, clientSession, true);
            }

        };
        timer.schedule(timerTask, timeout);
        return timerTask;
    }

}
