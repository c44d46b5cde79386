package tv.tz.catalog.server.message.controller;

import tv.tz.catalog.server.TcpUserSession;
import tv.tz.catalog.server.message.Message;

/**
 * Handles one incoming message together with the TCP session it arrived on.
 */
public interface MessageProcessor {

    /**
     * Process incoming message
     * 
     * @param pMessage message to process
     */
    void processMessage(Message pMessage, TcpUserSession pSession);
}
