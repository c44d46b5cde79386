/*
 * Binds the generic JDBC base to ParentControlSettingsEntity as one injectable singleton bean,
 * adding no queries of its own.
 */
package tv.tz.client.persistance.parentalcontrol;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ParentControlSettingsDaoImpl extends BaseJdbcDaoImpl<ParentControlSettingsEntity> implements ParentControlSettingsDao {

    public ParentControlSettingsDaoImpl() {
        super(ParentControlSettingsEntity.class);
    }
}
