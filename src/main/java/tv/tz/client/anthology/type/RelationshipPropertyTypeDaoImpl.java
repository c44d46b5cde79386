/*
 * Provides the relationship property type DAO as a singleton bean. It adds no behaviour of its
 * own: its operations come from BaseJdbcDaoImpl, set up for RelationshipPropertyTypeEntity.
 */
package tv.tz.client.anthology.type;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.type.RelationshipPropertyTypeDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class RelationshipPropertyTypeDaoImpl extends BaseJdbcDaoImpl<RelationshipPropertyTypeEntity> implements RelationshipPropertyTypeDao<RelationshipPropertyTypeEntity> {

    public RelationshipPropertyTypeDaoImpl()
    {
        super(RelationshipPropertyTypeEntity.class);
    }
}
