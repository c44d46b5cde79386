/*
 * Makes one synchronous request/response exchange over a TcpUserSession. The constructor takes a
 * fresh id, and sendBlockingRequest stamps that id on the message, writes it and waits on this
 * object's monitor. The wait ends when recieveBlockingResponse stores a reply and notifies, or
 * when the timeout passes. The session keeps the future in its request map so an incoming reply
 * can be matched by id.
 */
package tv.tz.catalog.server;

import java.util.concurrent.atomic.AtomicLong;

import tv.tz.catalog.server.message.BlockingMessage;

public class BlockingRequestFuture {
    /**
     * Default wait in milliseconds, i.e. 20 seconds.
     */
    public static final long LATCH_TIMEOUT = 20000;

    private final Long requestId;
    private final TcpUserSession session;
    private volatile BlockingMessage result;
    private boolean haveResponse = false;

    /**
     * Shared by all futures; ids start at 0 and grow by one per future.
     */
    private static final AtomicLong requestsCounter = new AtomicLong(0);

    public BlockingRequestFuture(TcpUserSession session) {
        this.session = session;
        this.requestId = requestsCounter.getAndIncrement();
    }

    public BlockingMessage sendBlockingRequest(BlockingMessage message) {
        return sendBlockingRequest(message, LATCH_TIMEOUT);
    }

    public BlockingMessage sendBlockingRequest(BlockingMessage message, long timeout) {
        message.setRequestId(requestId);
        session.writeMessage(message);
        synchronized (this) {
            try {
                // the response may already have arrived before we got the lock
                if (!haveResponse) {
                    wait(timeout);
                }
            } catch (InterruptedException e) {
            }
            // Deregisters whether or not a reply came, so a later reply with this id finds no
            // future and is only logged.
            session.removeRequest(this);
            if (!haveResponse) {
                throw new BlockingRequestTimeoutException("Timeout while waiting response for " + message);
            }
        }
        return result;
    }


    public synchronized void  recieveBlockingResponse(BlockingMessage responce) {
        this.result = responce;
        haveResponse = true;
        notifyAll();
    }

    public Long getRequestId() {
        return requestId;
    }
}
