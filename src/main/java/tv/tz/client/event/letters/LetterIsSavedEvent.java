/*
 * Event with no payload beyond its source; receiving it is the whole signal.
 */
package tv.tz.client.event.letters;

import tv.tz.client.event.AppEvent;

public class LetterIsSavedEvent extends AppEvent {
  private static final long serialVersionUID = -6946266681209864724L;

  public LetterIsSavedEvent(Object source) {
    super(source);
  }
}
