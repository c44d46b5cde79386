/*
 * Immutable event carrying one LogsData object from the same package, handed to listeners
 * unchanged.
 */
package tv.tz.client.event;

public class SendLogsEvent extends AppEvent {

	private static final long serialVersionUID = 9095560400298907608L;

	private final LogsData logsData;

	public SendLogsEvent(Object source, LogsData logsData) {
		super(source);
		this.logsData = logsData;
	}

	public LogsData getLogsData() {
		return logsData;
	}

}
