/*
 * Immutable event; the id is a Long wrapper, so null, which means the whole list, is distinct from
 * any real id.
 */
package tv.tz.client.event;

/**
 * Asks to drop one content from the disc-writing list; a null content id clears the whole list.
 */
public class DeleteFileFromDisk extends AppEvent {

	private static final long serialVersionUID = -445363681616962640L;

	private final Long contentId;

	public DeleteFileFromDisk(Object source, Long contentId) {
		super(source);
		this.contentId = contentId;
	}

	public Long getContentId() {
		return contentId;
	}

}
