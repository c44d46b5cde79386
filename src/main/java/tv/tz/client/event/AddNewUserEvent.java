/*
 * Carries a registration DTO; ChangeUserProfileEvent extends it to reuse the same payload.
 */
package tv.tz.client.event;

import tv.tz.catalog.model.registration.DtoUser;

public class AddNewUserEvent extends AppEvent {
	private static final long serialVersionUID = 1821384696242442488L;
	private final DtoUser dto;

	public AddNewUserEvent(Object source, DtoUser dto) {
		super(source);
		this.dto = dto;
	}

	public DtoUser getDto() {
		return dto;
	}
}
