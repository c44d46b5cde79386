/*
 * A singleton, injectable DAO for item_relationship_type_group rows that adds nothing to the
 * inherited JDBC operations; the constructor binds it to ItemRelationshipTypeGroupEntity.
 */
package tv.tz.client.anthology.type;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.type.ItemRelationshipTypeGroupDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ItemRelationshipTypeGroupDaoImpl extends BaseJdbcDaoImpl<ItemRelationshipTypeGroupEntity>
	implements ItemRelationshipTypeGroupDao<ItemRelationshipTypeGroupEntity> {
	
	public ItemRelationshipTypeGroupDaoImpl() {
		super( ItemRelationshipTypeGroupEntity.class );
	}

}
