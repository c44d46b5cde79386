/*
 * A checked exception for a failed tracker announce that carries a category. The category is set
 * by each constructor and can be replaced later through the setter.
 */
package tv.tz.torrent.client.announce;

public class AnnounceException extends Exception {

    private ERROR_TYPE errorType;

    /**
     * Categories of failure; AnnounceErrorModel acts only on BANNED and TRACKER_ERROR_MESSAGE.
     */
    public enum ERROR_TYPE {
        NETWORK_ISSUE, BANNED, TRACKER_ERROR_MESSAGE, TRACKER_INCORRECT_MESSAGE, TORRENT_DATA_ERROR
    }

    public AnnounceException(String message, ERROR_TYPE errorType) {
        super(message);
        this.errorType = errorType;
    }

    public AnnounceException(Throwable cause, ERROR_TYPE errorType) {
        super(cause);
        this.errorType = errorType;
    }

    public AnnounceException(String message, Throwable cause, ERROR_TYPE errorType) {
        super(message, cause);
        this.errorType = errorType;
    }

    public ERROR_TYPE getErrorType() {
        return errorType;
    }

    public void setErrorType(ERROR_TYPE errorType) {
        this.errorType = errorType;
    }

}
