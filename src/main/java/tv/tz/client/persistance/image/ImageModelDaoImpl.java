/*
 * Injectable singleton DAO for image rows. Passing the entity class to the base constructor lets
 * the generic JDBC code create and fill instances of that type.
 */
package tv.tz.client.persistance.image;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ImageModelDaoImpl extends BaseJdbcDaoImpl<ImageModelEntity> implements ImageModelDao {

    public ImageModelDaoImpl() {
        super(ImageModelEntity.class);
    }
}
