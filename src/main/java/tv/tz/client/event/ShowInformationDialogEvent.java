/*
 * Immutable event holding the dialog title and message, both passed through unchanged, null
 * included.
 */
package tv.tz.client.event;

/**
 * Asks to show an information dialog with a title and a message.
 */
public class ShowInformationDialogEvent extends AppEvent {

	private static final long serialVersionUID = -2039119943687723724L;

	private final String title;

	private final String msg;

	public ShowInformationDialogEvent(Object source, String title, String msg) {
		super(source);
		this.title = title;
		this.msg = msg;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

}
