package tv.tz.catalog.user.profile;

/**
 * Lets the profile enums be handled alike; enum constants already provide ordinal().
 */
public interface IUserProfileValue {
	
	 /**
     * Returns the ordinal of this enumeration constant (its position
     * in its enum declaration, where the initial constant is assigned
     * an ordinal of zero).
     */
	public int ordinal();

}
