/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package tv.tz.catalog.client;

public class GameTestClientException extends Exception {
    private static final long serialVersionUID = -6223648115719936688L;

    public GameTestClientException(String message) {
        super(message);
    }

}
