/*
 * Extends BaseDao with item property lookups by a list of item identifiers or by property name
 * within one item, and removal by item.
 */
package tv.tz.catalog.persistent.anthology.data;

import java.util.List;

import tv.tz.catalog.persistent.BaseDao;

public interface ItemPropertyDao<T extends IItemPropertyEntity> extends BaseDao<T> {

    public void removeByItemId(Long itemId);

    public List<T> findByItemId(List<Long> itemId);

    public List<T> findPropertyOfItem(String propertyName, Long itemId);

    public List<T> findAllMemoryEnabled();
}
