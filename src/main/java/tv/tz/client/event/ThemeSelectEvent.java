/*
 * Holds the chosen theme as a plain Object, so listeners must cast it to the theme type they
 * expect.
 */
package tv.tz.client.event;

/**
 * event on theme select
 * 
 *
 */
public class ThemeSelectEvent extends AppEvent {
	private static final long serialVersionUID = 701982298841285383L;

	private Object theme;

	public ThemeSelectEvent(Object source, Object theme) {
		super(source);
		this.theme = theme;
	}

	public Object getTheme() {
		return theme;
	}
}
