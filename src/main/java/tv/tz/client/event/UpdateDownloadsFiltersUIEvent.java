package tv.tz.client.event;

/**
 * event of downloads tab filters search
 *
 */
public class UpdateDownloadsFiltersUIEvent extends AppEvent {
	private static final long serialVersionUID = 1701472045601440845L;

	/**
	 * No payload. The event type alone is the signal.
	 */
	public UpdateDownloadsFiltersUIEvent(Object source) {
		super(source);
	}
}
