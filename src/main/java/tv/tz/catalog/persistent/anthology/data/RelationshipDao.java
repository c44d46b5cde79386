/*
 * Extends BaseDao with relationship queries keyed by item, relationship type or name; several
 * return only relationship identifiers, the rest entities of type T.
 */
package tv.tz.catalog.persistent.anthology.data;

import java.util.List;

import tv.tz.catalog.persistent.BaseDao;

public interface RelationshipDao<T extends IRelationshipEntity> extends BaseDao<T> {

    public void removeByItem(Long itemId);

    public void removeByItemAndType(Long itemId, List<Long> types);

    public List<Long> findByItemIds(List<Long> items);

    /**
     * Returns a single entity, not a list, for one item and type pair.
     */
    public T getSingleByItemIdAndTypeId(Long itemId, Long typeId);
    public List<T> findByPKs(List<Long> itemId);

    List<Long> findByItemIdAndRelTypeId(Long ownerItemId, Long relType);

    public List<T> getRelationshipByFromAndName(Long itemId, String name);

    public List<T> getRelationshipByIdsAndName(Long from, Long to, String name);

    public List<T> findAllMemoryEnabled();

    List<Long> findByItemIdsAntType(List<Long> items, List<Long> typeIds);

}
