/*
 * Immutable event that passes the source to AppEvent and keeps the result text; handlers tell
 * success from failure by testing getInfo for null.
 */
package tv.tz.client.event;

/**
 * Ends a registration request: info is null on success and the shown error text on failure.
 */
public class CompliteNewUserEvent extends AppEvent {

	private static final long serialVersionUID = -8742514861359412280L;

	private final String info;

	public CompliteNewUserEvent(Object source, String info) {
		super(source);
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

}
