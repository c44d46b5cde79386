/*
 * Payload-free event; only its source distinguishes one instance from another.
 */
package tv.tz.client.event;

public class ParentControlUpdateEvent extends AppEvent {

	private static final long serialVersionUID = 1169840905100224030L;

	public ParentControlUpdateEvent(Object source) {
		super(source);
	}

}
