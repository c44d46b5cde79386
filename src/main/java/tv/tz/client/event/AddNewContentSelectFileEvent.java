/*
 * A data-free signal event; listeners react to its class alone.
 */
package tv.tz.client.event;

public class AddNewContentSelectFileEvent extends AppEvent {
	private static final long serialVersionUID = -8395928310080703727L;

	public AddNewContentSelectFileEvent(Object source) {
		super(source);
	}
}
