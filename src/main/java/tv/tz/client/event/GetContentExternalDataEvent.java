/*
 * Immutable event: the source goes to AppEvent and the content id is kept as given, null included.
 */
package tv.tz.client.event;

/**
 * Asks for the details of one content by its id.
 */
public class GetContentExternalDataEvent extends AppEvent {

	private static final long serialVersionUID = -792723338049442008L;

	private final Long contentId;

	public GetContentExternalDataEvent(Object source, Long contentId) {
		super(source);
		this.contentId = contentId;
	}

	public Long getContentId() {
		return contentId;
	}

}
