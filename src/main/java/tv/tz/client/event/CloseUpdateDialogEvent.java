/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class CloseUpdateDialogEvent extends AppEvent {
	private static final long serialVersionUID = 223158865615901893L;

	public CloseUpdateDialogEvent(Object source) {
		super(source);
	}

}
