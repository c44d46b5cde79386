package tv.tz.client.persistance.properties;

import tv.tz.client.jdbc.BaseJdbcDao;
import tv.tz.client.model.ClientPropertyEnum;

public interface PropertyDao extends BaseJdbcDao<PropertyEntity> {
    /**
     * Both lookup and deletion are keyed by the enum constant's name().
     */
    public PropertyEntity getProperty(ClientPropertyEnum clientProperty);
    public int delProperty(ClientPropertyEnum clientProperty);
}
