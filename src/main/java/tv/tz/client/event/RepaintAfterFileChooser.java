/*
 * Carries no data beyond its source, so the event type alone is the signal.
 */
package tv.tz.client.event;

/**
 * Событие перерисовки окна
 */
public class RepaintAfterFileChooser extends AppEvent {

	public RepaintAfterFileChooser(Object source) {
		super(source);
	}

}
