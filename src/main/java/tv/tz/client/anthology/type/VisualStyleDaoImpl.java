/*
 * Gives JDBC data access for VisualStyleEntity rows by passing the entity class to
 * BaseJdbcDaoImpl; injection provides it as one named singleton.
 */
package tv.tz.client.anthology.type;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.type.VisualStyleDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class VisualStyleDaoImpl extends BaseJdbcDaoImpl<VisualStyleEntity> implements VisualStyleDao<VisualStyleEntity>
{
    public VisualStyleDaoImpl()
    {
        super(VisualStyleEntity.class);
    }
}
