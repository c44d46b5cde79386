/*
 * Binds BaseDao to item property type entities without adding methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface ItemPropertyTypeDao<T extends IItemPropertyTypeEntity> extends BaseDao<T> {
}
