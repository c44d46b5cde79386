/*
 * Reuses AddNewUserEvent's DTO payload under a distinct class, so listeners for the two events
 * stay separate.
 */
package tv.tz.client.event;

import tv.tz.catalog.model.registration.DtoUser;

public class ChangeUserProfileEvent extends AddNewUserEvent {
	private static final long serialVersionUID = -3306059424518797844L;

	public ChangeUserProfileEvent(Object source,DtoUser dto) {
		super(source, dto);
	}
}
