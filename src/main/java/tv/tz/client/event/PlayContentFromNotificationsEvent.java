package tv.tz.client.event;

import java.util.Arrays;

import tv.tz.client.anthology.MiniAnthologyModel;

/**
 * Event dedicated to notifications. Effectively the same as {@link PlayContentEvent} with one share.
 */
public class PlayContentFromNotificationsEvent extends PlayContentEvent {

	private static final long serialVersionUID = 1L;

	public PlayContentFromNotificationsEvent(Object source, Long shareId, MiniAnthologyModel miniAnthologyModel) {
		// Arrays.asList gives a fixed-size one-element list, so handlers cannot add or remove
		// share ids.
		super(source, Arrays.asList(shareId), miniAnthologyModel);
	}

}
