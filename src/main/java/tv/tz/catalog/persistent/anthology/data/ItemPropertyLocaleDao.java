/*
 * Extends BaseDao for localized item property values, with lookup and removal keyed by item
 * identifier or by a single property identifier.
 */
package tv.tz.catalog.persistent.anthology.data;

import java.util.List;

import tv.tz.catalog.persistent.BaseDao;

public interface ItemPropertyLocaleDao<T extends IItemPropertyLocaleEntity> extends BaseDao<T> {

    public void removeByItemId(Long itemId);

    public void removeByPropertyId(Long propertyId);

    public List<T> findByItemId(List<Long> itemId);

    public List<T> getPropertyLocales(Long propertyId);

    public List<T> findAllMemoryEnabled();
}
