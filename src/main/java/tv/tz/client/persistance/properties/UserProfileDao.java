/*
 * User profile persistence contract with existence checks by client id or user id.
 */
package tv.tz.client.persistance.properties;

import tv.tz.client.jdbc.BaseJdbcDao;

public interface UserProfileDao extends BaseJdbcDao<UserProfileEntity> {
    public boolean findByClientId(Long clientId);
    public boolean findByUserId(Long userId);
}
