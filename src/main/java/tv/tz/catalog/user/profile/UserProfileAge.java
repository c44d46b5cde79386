/*
 * Enumerates age brackets a user profile can hold, each paired with a Russian display label that
 * getName returns.
 */
package tv.tz.catalog.user.profile;

public enum UserProfileAge implements IUserProfileValue {
	UP_SIXTEEN("до 16"),
	UP_TWENTY("17-20"),
	UP_TWENTY_FIVE("21-25"),
	UP_THIRTY_FIVE("26-35"),
	UP_FORTY_FIVE("36-45"),
	OLDER_FORTY_FIVE("старше 45");
	
	UserProfileAge(String name) {
		this.name = name;
	}
	
	private String name;
	
	public String getName() {
		return name;
	}

}
