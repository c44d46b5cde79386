/*
 * Checked exception that ImdbParser.parseText throws when required quoted text is missing; each
 * constructor only passes its arguments on to Exception.
 */
package tv.tz.imdb;

public class InvalidRowException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidRowException() {
        super();
    }

    public InvalidRowException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidRowException(String message) {
        super(message);
    }

    public InvalidRowException(Throwable cause) {
        super(cause);
    }
}
