/*
 * Client TCP session that tracks the replies it is waiting for. waitingCommands maps each awaited
 * message's uniq value to a timer task from the message processor. writeSyncMessage registers a
 * stub error message as the awaited reply and then sends. The processor cancels the timer when a
 * matching message arrives; otherwise the stub is processed as a timeout. setMessageProcessor must
 * be called before any timer starts.
 */
package tv.tz.catalog.client;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.TcpUserSessionImpl;
import tv.tz.catalog.server.message.Message;

public class ClientSession extends TcpUserSessionImpl {

    public final static Logger log = LoggerFactory
            .getLogger(ClientSession.class);
    /**
     * Used as milliseconds per second: WAIT_FOR_SYNC_MESSAGE = 3 * 60 * 1000 = 180000, which
     * ClientTimer schedules as three minutes.
     */
    final static long SECOND_IN_NANOS = 1000;

    final static long WAIT_FOR_SYNC_MESSAGE = 3 * 60 * SECOND_IN_NANOS;

    private Map<String, ClientTimerTask> waitingCommands = new HashMap<String, ClientTimerTask>();

    private ClientMessageProcessor messageProcessor;

    protected ClientInfo clientInfo;
    protected boolean active = true;

    /**
     * A counter shared by all sessions that numbers internal ids Session_0, Session_1 and so on.
     */
    private final static int[] lastInternalId = new int[] { 0 };

    private final String internalId = "Session_" + (lastInternalId[0]++);

    public String getInternalId() {
        return internalId;
    }

    public ClientSession() {
        clientInfo = new ClientInfo();
    }

    public void clear() {
        clientInfo.setUserId(null);

    }

    public void setMessageProcessor(ClientMessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public synchronized void stop() {
        active = false;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean startTimer(Message message, long timeout) {

        // Returns false when a wait on the same uniq key was already pending; that earlier timer
        // is cancelled and replaced by the new one.
        ClientTimerTask oldTask = waitingCommands.get(message.getUniq());
        boolean res = true;
        if (oldTask != null) {
            cancelTimer(message);
            res = false;
        }
        waitingCommands.put(message.getUniq(), messageProcessor
                .startWaitTimerTask(this, message, timeout));
        return res;
    }

    public synchronized boolean cancelTimer(Message message) {
        ClientTimerTask oldTask = waitingCommands.get(message.getUniq());
        if (oldTask != null) {
            if (!oldTask.cancel()) {
                log.warn("Failed to cancel timer task for command: {}",
                        message.toString());
            }
            waitingCommands.remove(message.getUniq());
            return true;
        }
        return false;
    }

    public void writeSyncMessage(Message pMessage) {
        writeSyncMessage(pMessage, WAIT_FOR_SYNC_MESSAGE);
    }

    public void waitForMessage(String objectName, String commandName) {
        waitForMessage(objectName, commandName, WAIT_FOR_SYNC_MESSAGE);
    }

    public void waitForMessage(String objectName, String commandName,
            long timeout) {
        Message message = new Message();
        message.setCommandName(commandName);
        message.setObjectName(objectName);
        // The stub carries an error mark and text, so a timeout is processed as an error reply for
        // this object and command.
        message.markAsError();
        message.setCommandValue("Stub message for timeout processing");
        startTimer(message, timeout);
    }

    public void writeSyncMessage(Message pMessage, long timeout) {
        // The timer starts before the write, so a fast reply still finds it and cancels it.
        waitForMessage(pMessage.getObjectName(), pMessage.getCommandName(),
                timeout);
        super.writeMessage(pMessage);
    }

}
