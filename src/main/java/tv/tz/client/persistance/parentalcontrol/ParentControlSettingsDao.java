/*
 * Typed DAO contract for parental control settings rows, using only the generic base operations.
 */
package tv.tz.client.persistance.parentalcontrol;

import tv.tz.client.jdbc.BaseJdbcDao;

public interface ParentControlSettingsDao extends BaseJdbcDao<ParentControlSettingsEntity> {

}
