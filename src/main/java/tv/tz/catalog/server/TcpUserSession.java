/*
 * Contract for a client session over a Netty Channel: writing messages, lifecycle, and blocking
 * calls that wait for a reply matched by request id, plus the queue that serializes the session's
 * commands.
 */
package tv.tz.catalog.server;

import io.netty.channel.Channel;

import tv.tz.catalog.server.message.BlockingMessage;
import tv.tz.catalog.server.message.Message;

public interface TcpUserSession {

    public String getSessionId();

    public void writeMessage(Message message);

    public void initSession(Channel channel);

    public void destroy();

    public Channel getConnection();

    public void close();

    /**
     * Called by BlockingRequestFuture when its wait ends, with or without a reply.
     */
    void removeRequest(BlockingRequestFuture request);


    BlockingMessage sendBlockingRequest(BlockingMessage message);

    BlockingMessage sendBlockingRequest(BlockingMessage message, long timeout);

    void recieveBlockingResponse(BlockingMessage responce);

    void abortBlockingRequests();


    SessionCommandQueue<Runnable> getSessionCommandQueue();
}
