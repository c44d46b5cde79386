/*
 * Immutable progress event; nothing here clamps value, so keeping it within 0 to 100 is left to
 * whoever creates the event.
 */
package tv.tz.client.event;

/**
 * Progress of moving the collection: a value from 0 to 100 and the text to show with it.
 */
public class MoveCollectionUpdateEvent extends AppEvent {

	private static final long serialVersionUID = 545198181100374566L;

	private final int value;

	private final String text;

	public MoveCollectionUpdateEvent(Object source, int value, String text) {
		super(source);
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

}
