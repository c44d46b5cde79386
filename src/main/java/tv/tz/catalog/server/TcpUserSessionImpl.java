/*
 * Netty-backed session that tracks in-flight blocking requests in a map keyed by request id.
 * sendBlockingRequest registers a new BlockingRequestFuture, which writes the message and waits.
 * The network side hands replies to recieveBlockingResponse, which finds the future by id and
 * wakes it. A reply whose status is not "ok" becomes a RuntimeException. close shuts the channel
 * and then clears it through destroy.
 */
package tv.tz.catalog.server;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.message.BlockingMessage;
import tv.tz.catalog.server.message.Message;

public class TcpUserSessionImpl extends AbstractSession<Channel> implements TcpUserSession {
    private static final Logger log = LoggerFactory.getLogger(TcpUserSessionImpl.class);

    /**
     * Concurrent because calling threads add entries while the thread delivering responses looks
     * them up.
     */
    private final Map<Long, BlockingRequestFuture> requests = new ConcurrentHashMap<>();


    @Override
    public BlockingMessage sendBlockingRequest(BlockingMessage message) {
        return sendBlockingRequest(message, BlockingRequestFuture.LATCH_TIMEOUT);
    }

    @Override
    public BlockingMessage sendBlockingRequest(BlockingMessage message, long timout) {
        BlockingRequestFuture request = new BlockingRequestFuture(this);
        // Registered before sending so that a reply arriving at once still finds its future.
        requests.put(request.getRequestId(), request);
        BlockingMessage sendBlockingRequest = request.sendBlockingRequest(message, timout);
        if ("ok".equals(sendBlockingRequest.getResponseStatus())) {
            return sendBlockingRequest;
        } else {
            Object commandValue = sendBlockingRequest.getCommandValue();
            // A Throwable in the reply becomes the cause; any other value goes into the message
            // text, e.g. the value "denied" gives "RemoteError: denied".
            if (commandValue instanceof Throwable) {
                throw new RuntimeException("RemoteException", (Throwable) commandValue);
            } else {
                throw new RuntimeException("RemoteError: " + commandValue);
            }
        }
    }

    @Override
    public void recieveBlockingResponse(BlockingMessage responce) {
        BlockingRequestFuture blockingRequestFuture = requests.get(responce.getRequestId());
        if (blockingRequestFuture != null) {
            blockingRequestFuture.recieveBlockingResponse(responce);
        } else {
            log.warn("Not found request for Recevied response {} from {}", responce, connection.remoteAddress());
        }
    }

    public void removeRequest(BlockingRequestFuture request) {
        requests.remove(request.getRequestId());
    }

    @Override
    public void abortBlockingRequests() {
        for(BlockingRequestFuture request : requests.values()) {
            // Wakes every waiting future with a null result instead of letting it wait out the
            // timeout.
            request.recieveBlockingResponse(null);
        }
    }


    public void writeMessage(Message message) {
        if (!message.getResponseStatus().equals("ok")) {
            log.warn(message.toString());
        }

        // With no channel, or an inactive one, the message is dropped without error.
        if(connection!=null && connection.isActive()) {
            connection.writeAndFlush(message);
        }
    }

    public String toString() {
        String string = super.toString();
        if (connection != null) {
            string = new StringBuilder(string).append(" from: ")
                    .append(connection.remoteAddress()).append("  to: ")
                    .append(connection.localAddress()).toString();
        }
        return string;
    }

    public boolean isConnected() {
        if (connection!=null && connection.isActive()) {
            return true;
        }
        return false;
    }

    public void close() {
        // destroy runs in both cases, so the reference is cleared even when the channel was
        // already inactive.
        if (isConnected()) connection.close();
        destroy();
    }
}
