/*
 * Concrete rating DAO registered as a singleton bean; it only hands the entity class to the
 * generic JDBC base, which does the work.
 */
package tv.tz.client.persistance.rating;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ContentRatingDaoImpl extends BaseJdbcDaoImpl<ContentRatingEntity> implements ContentRatingDao {
	public ContentRatingDaoImpl() {
		super(ContentRatingEntity.class);
	}
}
