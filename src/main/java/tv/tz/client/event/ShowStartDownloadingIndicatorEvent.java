/*
 * Payload-free event that carries only the source object handed to AppEvent.
 */
package tv.tz.client.event;

/**
 * Событие Показ состояния Download/Upload
 */
public class ShowStartDownloadingIndicatorEvent extends AppEvent {

	private static final long serialVersionUID = -5734813537580003371L;

	public ShowStartDownloadingIndicatorEvent(Object source) {
		super(source);
	}

}
