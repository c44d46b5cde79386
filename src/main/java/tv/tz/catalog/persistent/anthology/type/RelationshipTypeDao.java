/*
 * Binds BaseDao to relationship type entities without adding any methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface RelationshipTypeDao<T extends IRelationshipTypeEntity> extends BaseDao<T> {

}
