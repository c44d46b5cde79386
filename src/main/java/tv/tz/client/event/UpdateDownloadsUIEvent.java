package tv.tz.client.event;

/**
 * event of downloads tab list update
 * 
 *
 */
public class UpdateDownloadsUIEvent extends AppEvent {
	private static final long serialVersionUID = 6421999783751322400L;

	/**
	 * Carries only its source. The type alone asks for a list refresh.
	 */
	public UpdateDownloadsUIEvent(Object source) {
		super(source);
	}

}
