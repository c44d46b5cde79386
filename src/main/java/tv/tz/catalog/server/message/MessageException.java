/*
 * Unchecked exception carrying a text, so callers need not declare it.
 */
package tv.tz.catalog.server.message;

public class MessageException extends RuntimeException {
  private static final long serialVersionUID = -5415123579936174768L;

  public MessageException(String message) {
    super(message);
  }
}
