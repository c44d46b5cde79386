/*
 * Names the profile parameters and flags whether a client may change each; ADS_DISABLED_TO is the
 * only one marked unchangeable.
 */
package tv.tz.catalog.user.profile;

public enum UserProfileParam {
		DISABLE_SUBSCRIBE(true),
		GENDER(true),
		AGE(true),
		HOBBIES(true),
		ADS_DISABLED_TO(false);
		
		private final boolean clientCanChange;
		
		UserProfileParam(boolean clientCanChange) {
			this.clientCanChange = clientCanChange;
		}

		public boolean isClientCanChange() {
			return clientCanChange;
		}
		
}
