/*
 * Binds BaseDao to relationship type constraints without adding any methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface RelationshipTypeConstraintDao<T extends IRelationshipTypeConstraintEntity> extends BaseDao<T> {

}
