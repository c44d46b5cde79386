/*
 * Base session that holds a connection of type T, a string id and its own command queue.
 * Subclasses decide what connected and close mean. initSession attaches the connection and destroy
 * drops it, so getConnection returns null before init and after destroy.
 */
package tv.tz.catalog.server;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSession<T> {
    protected static final Logger log = LoggerFactory
            .getLogger(AbstractSession.class);

    /**
     * Seeded with the current time so ids from different runs are unlikely to repeat; each new
     * session increments it, e.g. a seed of 1000 gives the first session "1001".
     */
    private static AtomicLong sessionCounter = new AtomicLong(System.currentTimeMillis());

    protected String sessionId = String.valueOf(sessionCounter
            .incrementAndGet());


    protected T connection;

    protected final SessionCommandQueue<Runnable> sessionCommandQueue = new SessionCommandQueue<>();

    public String getSessionId() {
        return sessionId;
    }

    public void destroy() {
        connection = null;
    }

    public void initSession(T connection) {
        this.connection = connection;
    }

    public T getConnection() {
        return connection;
    }

    public String toString() {
        String string = new StringBuilder("[").append("sessionId=")
                .append(sessionId).append("]").toString();
        return string;
    }


    public abstract boolean isConnected();

    public abstract void close();


    public SessionCommandQueue<Runnable> getSessionCommandQueue() {
        return sessionCommandQueue;
    }

}
