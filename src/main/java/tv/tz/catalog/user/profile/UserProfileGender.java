/*
 * Lists the two gender options for a user profile, each paired with a Russian display label from
 * getName.
 */
package tv.tz.catalog.user.profile;

public enum UserProfileGender implements IUserProfileValue {
	FEMALE("Женский"),
	MALE("Мужской");
	
	private UserProfileGender(String name) {
		this.name = name;
	}
	
	private String name;
	
	public String getName() {
		return name;
	}

}
