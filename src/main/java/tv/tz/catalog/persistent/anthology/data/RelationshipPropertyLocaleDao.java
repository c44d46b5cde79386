/*
 * Extends BaseDao for localized relationship property values, removing them by relationship, item
 * or property identifier and finding them by item or relationship identifier lists.
 */
package tv.tz.catalog.persistent.anthology.data;

import java.util.List;

import tv.tz.catalog.persistent.BaseDao;

public interface RelationshipPropertyLocaleDao<T extends IRelationshipPropertyLocaleEntity> extends BaseDao<T> {

    public void removeByRelationship(Long relationshipId);

    public void removeByItemId(Long itemId);

    public void removeByPropertyId(Long propertyId);

    public List<T> findByItemId(List<Long> itemId);

    public List<T> findByRelationshipIds(List<Long> relationshipIds);

    public List<T> findAllMemoryEnabled();

}
