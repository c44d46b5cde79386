/*
 * Binds BaseDao to item relationship type groups without adding methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface ItemRelationshipTypeGroupDao<T extends IItemRelationshipTypeGroupEntity> extends BaseDao<T> {
}
