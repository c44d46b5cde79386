/*
 * Provides the relationship type constraint DAO as a singleton bean. All of its data access is
 * inherited from BaseJdbcDaoImpl, set up for RelationshipTypeConstraintEntity.
 */
package tv.tz.client.anthology.type;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.type.RelationshipTypeConstraintDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Singleton
@Named
public class RelationshipTypeConstraintDaoImpl extends BaseJdbcDaoImpl<RelationshipTypeConstraintEntity>
        implements RelationshipTypeConstraintDao<RelationshipTypeConstraintEntity> {

    public RelationshipTypeConstraintDaoImpl()
    {
        super(RelationshipTypeConstraintEntity.class);
    }

}
