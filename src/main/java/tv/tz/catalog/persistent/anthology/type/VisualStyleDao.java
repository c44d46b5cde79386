/*
 * Binds BaseDao to visual style entities without adding any methods.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.persistent.BaseDao;

public interface VisualStyleDao<T extends IVisualStyleEntity> extends BaseDao<T> {

}
