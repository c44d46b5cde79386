/*
 * Immutable event carrying one Long named share; because it is boxed, it may be null.
 */
package tv.tz.client.event;

public class StartDownloadCompleatEvent extends AppEvent {

	private static final long serialVersionUID = -495536056604582472L;

	private final Long share;

	public StartDownloadCompleatEvent(Object source, Long share) {
		super(source);
		this.share = share;
	}

	public Long getShare() {
		return share;
	}

}
