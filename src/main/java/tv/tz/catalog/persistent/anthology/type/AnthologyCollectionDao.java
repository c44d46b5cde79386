/*
 * Binds BaseDao to collection entities without adding any methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface AnthologyCollectionDao<T extends IAnthologyCollectionEntity> extends BaseDao<T> {

}
