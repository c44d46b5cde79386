/*
 * Unchecked exception thrown by BlockingRequestFuture.sendBlockingRequest when no reply arrives
 * within the timeout; every constructor only passes its arguments to RuntimeException.
 */
package tv.tz.catalog.server;

public class BlockingRequestTimeoutException extends RuntimeException {

  public BlockingRequestTimeoutException() {}

  public BlockingRequestTimeoutException(String message, Throwable cause, boolean enableSuppression,
          boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public BlockingRequestTimeoutException(String message, Throwable cause) {
    super(message, cause);
  }

  public BlockingRequestTimeoutException(String message) {
    super(message);
  }

  public BlockingRequestTimeoutException(Throwable cause) {
    super(cause);
  }

}
