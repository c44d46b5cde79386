/*
 * Typed DAO contract for image rows, adding nothing beyond the generic JDBC base operations.
 */
package tv.tz.client.persistance.image;

import tv.tz.client.jdbc.BaseJdbcDao;

public interface ImageModelDao extends BaseJdbcDao<ImageModelEntity>{

}
