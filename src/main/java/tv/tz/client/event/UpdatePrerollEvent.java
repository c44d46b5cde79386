package tv.tz.client.event;

/**
 * event of players preroll update
 * 
 *
 */
public class UpdatePrerollEvent extends AppEvent {
	private static final long serialVersionUID = -7109372507967213357L;

	/**
	 * Carries only its source. Receivers act on the event type alone.
	 */
	public UpdatePrerollEvent(Object source) {
		super(source);
	}
}
