/*
 * Checked exception whose four constructors pass message and cause straight to Exception.
 */
package tv.tz.torrent.protocol;

/**
 * Checked exception, so any method that throws it must declare it or catch it.
 */
public class HandshakeException extends Exception {
    /**
     * Fixed so the serialized form stays the same.
     */
    private static final long serialVersionUID = 1L;

    public HandshakeException() {
    }

    public HandshakeException(String message, Throwable cause) {
        super(message, cause);
    }

    public HandshakeException(String message) {
        super(message);
    }

    public HandshakeException(Throwable cause) {
        super(cause);
    }
}
