/*
 * Carries one final flag, down, set once at construction.
 */
package tv.tz.client.event;

public class ClickArrowKeyEvent extends AppEvent {
	private static final long serialVersionUID = 8331024076019705890L;
	
	private final boolean down;

	public ClickArrowKeyEvent(Object source, final boolean down) {
		super(source);
		this.down = down;
	}

	public boolean isDown() {
		return down;
	}
	
}
