/*
 * Two lookups of a DtoTrackerUser by tracker id, and both may throw CredantionalLimitException.
 */
package tv.tz.agent;

import tv.tz.catalog.content.dto.DtoTrackerUser;

public interface TrackerUserProvider {

	DtoTrackerUser getTrackerUser(Long trackerId)
			throws CredantionalLimitException;

	DtoTrackerUser getCachedTrackerUser(Long trackerId)
			throws CredantionalLimitException;

}
