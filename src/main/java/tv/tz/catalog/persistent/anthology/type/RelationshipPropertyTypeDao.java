/*
 * Binds BaseDao to relationship property types without adding any methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface RelationshipPropertyTypeDao<T extends IRelationshipPropertyTypeEntity> extends BaseDao<T> {

}
