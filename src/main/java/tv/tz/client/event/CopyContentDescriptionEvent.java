/*
 * Carries one content model, final and stored by reference, for handlers to read through
 * getContentDetails.
 */
package tv.tz.client.event;

import tv.tz.client.anthology.MiniAnthologyModel;

public class CopyContentDescriptionEvent extends AppEvent {
	private static final long serialVersionUID = -890913965817396602L;
	
	private final MiniAnthologyModel contentDetails;

	public CopyContentDescriptionEvent(Object source, final MiniAnthologyModel contentDetails) {
		super(source);
		this.contentDetails = contentDetails;
	}

	public MiniAnthologyModel getContentDetails() {
		return contentDetails;
	}
	
}
