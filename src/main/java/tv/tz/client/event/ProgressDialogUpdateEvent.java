/*
 * Event carrying one progress update: an integer value, a text, and a flag marking it as a
 * sub-task update.
 */
package tv.tz.client.event;

public class ProgressDialogUpdateEvent extends AppEvent {

	private static final long serialVersionUID = -6292685691160119260L;

	/**
	 * Stored with no range check, so any int, negatives included, reaches the listener.
	 */
	private int value;

	private String text;

	private boolean subTask;

	public ProgressDialogUpdateEvent(Object source, int value, String text, boolean subTask) {
		super(source);
		this.value = value;
		this.text = text;
		this.subTask = subTask;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public boolean isSubTask() {
		return subTask;
	}

}
