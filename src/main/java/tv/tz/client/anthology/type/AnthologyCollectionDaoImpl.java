/*
 * A singleton, injectable DAO for collection rows that adds nothing to the inherited JDBC
 * operations; the constructor binds it to AnthologyCollectionEntity.
 */
package tv.tz.client.anthology.type;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.type.AnthologyCollectionDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class AnthologyCollectionDaoImpl extends BaseJdbcDaoImpl<AnthologyCollectionEntity>
		implements AnthologyCollectionDao<AnthologyCollectionEntity> {

	public AnthologyCollectionDaoImpl() {
		super(AnthologyCollectionEntity.class);
	}

}
