/*
 * Data access contract for content rating rows; every operation comes from the generic JDBC base.
 */
package tv.tz.client.persistance.rating;

import tv.tz.client.jdbc.BaseJdbcDao;

public interface ContentRatingDao extends BaseJdbcDao<ContentRatingEntity> {

}
