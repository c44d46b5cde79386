/*
 * Binds BaseDao to item type entities without adding any methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface ItemTypeDao<T extends IItemTypeEntity> extends BaseDao<T> {

}
