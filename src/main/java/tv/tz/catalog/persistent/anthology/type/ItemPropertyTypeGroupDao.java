/*
 * Binds BaseDao to item property type groups without adding methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface ItemPropertyTypeGroupDao<T extends IItemPropertyTypeGroupEntity> extends BaseDao<T> {
}
