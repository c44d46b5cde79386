package tv.tz.torrent.model;

/**
 * Checked exception, so any method that throws it must declare it or catch it.
 */
public class HandshakeExcpetion extends Exception {
    private static final long serialVersionUID = 1L;

    public HandshakeExcpetion() {
    }

    public HandshakeExcpetion(String message, Throwable cause) {
        super(message, cause);
    }

    public HandshakeExcpetion(String message) {
        super(message);
    }

    public HandshakeExcpetion(Throwable cause) {
        super(cause);
    }
}
