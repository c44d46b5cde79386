/*
 * Reads and deletes rows of the properties table by property name. The name stored in prop_name is
 * the enum constant's name(). Every method runs inside a Spring transaction, joining one that is
 * already open.
 */
package tv.tz.client.persistance.properties;

import java.sql.Types;

import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;
import tv.tz.client.model.ClientPropertyEnum;

@Named
@Singleton
@Transactional(propagation = Propagation.REQUIRED)
public class PropertyDaoImpl extends BaseJdbcDaoImpl<PropertyEntity> implements PropertyDao {

    public PropertyDaoImpl() {
        super(PropertyEntity.class);
    }

    /**
     * The method-level annotation overrides the class-level one and marks this transaction
     * read-only.
     */
    @Override
    @Transactional(readOnly = true)
    public PropertyEntity getProperty(ClientPropertyEnum clientProperty) {
        // Only the condition with one VARCHAR placeholder is passed, and it is bound to the enum
        // name. A null argument throws NullPointerException before any query runs.
        String sql = "prop_name=?";
        PropertyEntity property = findSingleByQuery(sql, new Object[]{clientProperty.name()}, new int[]{Types.VARCHAR});
        return property;
    }

    @Override
    public int delProperty(ClientPropertyEnum clientProperty) {
        String sql="delete from properties where prop_name=?";
        // JdbcTemplate.update returns the number of deleted rows. It is 0 when no row has that
        // name, and more than 1 if several rows share it.
        int res= jdbcTemplate.update(sql, new Object[]{clientProperty.name()}, new int[]{Types.VARCHAR});
        return res;
    }
}
