/*
 * Adds to DtoUser a map of profile values keyed by UserProfileParam, where adding to a key that
 * already has a value joins the new one on with a comma.
 */
package tv.tz.catalog.model.registration;

import java.util.EnumMap;
import java.util.Map;

import tv.tz.catalog.user.profile.UserProfileParam;

public class DtoUserProfile extends DtoUser {

	private static final long serialVersionUID = -4751845002840308697L;

	private Map<UserProfileParam, String> params = new EnumMap<UserProfileParam, String>(UserProfileParam.class);

	/**
	 * Adding "a" then "b" for one key stores "a,b"; removeParams drops the whole joined string,
	 * and getParams hands out the live map itself.
	 */
	public void addParam(final UserProfileParam param, final String value) {
		final String v = this.params.get(param);
		if (v == null) {
			this.params.put(param, value);
		} else {
			this.params.put(param, v + "," + value);
		}
	}

	public Map<UserProfileParam, String> getParams() {
		return this.params;
	}

	public void removeParams(final UserProfileParam key) {
		this.params.remove(key);
	}

	@Override
	public String toString() {
		return "DtoUserProfile [params=" + this.params + "]";
	}

}
