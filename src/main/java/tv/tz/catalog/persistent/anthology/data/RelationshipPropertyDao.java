/*
 * Extends BaseDao with removal and lookup of relationship properties by item, by item and type
 * identifiers, or by relationship.
 */
package tv.tz.catalog.persistent.anthology.data;

import java.util.List;

import tv.tz.catalog.persistent.BaseDao;

public interface RelationshipPropertyDao<T extends IRelationshipPropertyEntity> extends BaseDao<T> {

    public void deleteByItem(Long itemId);

    public void deleteByItemAndType(Long itemId, List<Long> typeIds);

    public void removeByRelationship(Long relationshipId);

    public void removeByItemId(Long itemId);

    /**
     * Both finders take lists, so properties for several items or relationships are read in one
     * call.
     */
    public List<T> findByItemId(List<Long> itemId);

    public List<T> findByRelationshipIds(List<Long> relationshipIds);

    public List<T> findAllMemoryEnabled();
}
