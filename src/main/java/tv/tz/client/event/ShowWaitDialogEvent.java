/*
 * Immutable event whose two constructors fill the same fields; the message alone, null or not,
 * decides whether the indicator opens or closes.
 */
package tv.tz.client.event;

/**
 * Shows the wait indicator with a title and a message; a null message closes it.
 */
public class ShowWaitDialogEvent extends AppEvent {

	private static final long serialVersionUID = -4986947095633979044L;

	private final String title;

	private final String message;

	public ShowWaitDialogEvent(Object source, String message) {
		// Leaves the title null.
		this(source, null, message);
	}

	public ShowWaitDialogEvent(Object source, String title, String message) {
		super(source);
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

}
