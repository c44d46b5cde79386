/*
 * Holds the registries for item, relationship and property types, plus relationship type
 * constraints, as one shared singleton. Item property types are found by walking an item type's
 * property groups, and hits are cached under an item type and name key. Constraints enter only
 * through addRst, which files each one in three maps; getRelationshipTypes reads one of them, and
 * getters expose all three.
 */
package tv.tzf.anthology.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.MultiValueHashMap;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.ItemPropertyTypeGroup;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.RelationshipPropertyType;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Singleton
public class TypeModel {
    private AbstractTypeModel<ItemType> itemTypes;
    private RelationshipTypeModel relationshipTypes;
    private AbstractPropertyTypeModel<ItemPropertyType> itemPropertyTypes;
    private AbstractPropertyTypeModel<RelationshipPropertyType> relationshipPropertyTypes;
    /**
     * Relationship type sets
     */
    private MultiValueHashMap<Long, RelationshipTypeConstraint> rtsMap;
    /**
     * Cache for getItemPropertyType, keyed by getKey(itemTypeId, name), e.g. "3 - title"; filled
     * only on a hit.
     */
    private HashMap<String, ItemPropertyType> itemPropertyTypeByNameAndType;

    // Relationship type constraints by id
    private HashMap<Long, RelationshipTypeConstraint> rtscMapById;
    // Relationship type constraints by relationship type id
    private HashMap<Long, RelationshipTypeConstraint> rtscMapByRelTypeId;

    public TypeModel() {
        this.itemTypes = new AbstractTypeModel<ItemType>();
        this.relationshipTypes = new RelationshipTypeModel();

        this.itemPropertyTypes = new AbstractPropertyTypeModel<ItemPropertyType>();
        this.relationshipPropertyTypes = new AbstractPropertyTypeModel<RelationshipPropertyType>();

        this.itemPropertyTypeByNameAndType = new HashMap<String, ItemPropertyType>();
        this.rtsMap = new MultiValueHashMap<Long, RelationshipTypeConstraint>();
        this.rtscMapById = new HashMap<Long, RelationshipTypeConstraint>();
        this.rtscMapByRelTypeId = new HashMap<Long, RelationshipTypeConstraint>();
    }

    public AbstractTypeModel<ItemType> getItemTypes() {
        return itemTypes;
    }

    public RelationshipTypeModel getRelationshipTypes() {
        return relationshipTypes;
    }

    public AbstractPropertyTypeModel<ItemPropertyType> getItemPropertyTypes() {
        return itemPropertyTypes;
    }

    public AbstractPropertyTypeModel<RelationshipPropertyType> getRelationshipPropertyTypes() {
        return relationshipPropertyTypes;
    }

    /**
     * Flattens the property types of every group of the item type, in group order.
     */
    public Collection<ItemPropertyType> getAllItemPropertyTypes(Long id) {
        ArrayList<ItemPropertyType> list = new ArrayList<ItemPropertyType>();

        ItemType type = itemTypes.getById(id);
        List<ItemPropertyTypeGroup> itemPropertyTypeGroups = type.getItemPropertyTypeGroups();
        for (ItemPropertyTypeGroup itemPropertyTypeGroup : itemPropertyTypeGroups) {
            list.addAll(itemPropertyTypeGroup.getItemPropertyTypes());
        }
        return list;
    }

    public ItemPropertyType getItemPropertyType(Long itemTypeId, String propertyName) {

        String key = getKey(itemTypeId, propertyName);

        ItemPropertyType itemPropertyTypeCache = itemPropertyTypeByNameAndType.get(key);
        if (itemPropertyTypeCache != null) {
            return itemPropertyTypeCache;
        }

        // Misses are not cached, so an unknown name rescans every group on each call. The first
        // type with an equal name wins.
        Collection<ItemPropertyType> itemPropertyTypes = getAllItemPropertyTypes(itemTypeId);
        for (ItemPropertyType itemPropertyType : itemPropertyTypes) {
            if (itemPropertyType.getName().equals(propertyName)) {
                itemPropertyTypeByNameAndType.put(key, itemPropertyType);
                return itemPropertyType;
            }
        }
        return null;
    }

    /**
     * One builder is shared by every TypeModel instance, so getKey synchronizes on it. toString
     * copies the key out before the lock is released.
     */
    private static StringBuilder stringBuilder = new StringBuilder();

    private final static String getKey(Long itemTypeId, String propertyName) {
        synchronized (stringBuilder) {
            stringBuilder.setLength(0);
            stringBuilder.append(itemTypeId).append(" - ").append(propertyName);
            return stringBuilder.toString();
        }
    }

    /**
     * When no property type has the name, getItemPropertyType returns null and the getId call
     * throws NullPointerException.
     */
    public ItemProperty getItemProperty(Item item, String propertyName) {
        ItemPropertyType itemPropertyType = getItemPropertyType(item.getTypeId(), propertyName);
        return item.getProperty(itemPropertyType.getId());
    }

    public MultiValueHashMap<Long, RelationshipTypeConstraint> getRtsMap() {
        return rtsMap;
    }

    public HashMap<Long, RelationshipTypeConstraint> getRtscMapById() {
        return rtscMapById;
    }

    public HashMap<Long, RelationshipTypeConstraint> getRtscMapByRelTypeId() {
        return rtscMapByRelTypeId;
    }

    /**
     * Lists ids of the relationship types in set rtsId that have itemTypeId at either end. The
     * else-if adds a self-linking type once per constraint.
     */
    public List<Long> getRelationshipTypes(Long rtsId, Long itemTypeId) {
        ArrayList<Long> res = new ArrayList<Long>();
        Collection<RelationshipTypeConstraint> values = getRtsMap().values(rtsId);
        for (RelationshipTypeConstraint relationshipTypeConstraint : values) {
            RelationshipType relationshipType = relationshipTypeConstraint.getRelationshipType();
            if (relationshipType.getFromItemType().getId().equals(itemTypeId)) {
                res.add(relationshipType.getId());
            } else if (relationshipType.getToItemType().getId().equals(itemTypeId)) {
                res.add(relationshipType.getId());
            }
        }
        return res;
    }

    public void addRst(RelationshipTypeConstraint rtc) {
        // rtsMap keeps every constraint of a set, but the two HashMaps keep one per key. So a
        // later constraint for the same relationship type replaces the earlier one in
        // rtscMapByRelTypeId.
        rtsMap.put(rtc.getRtsId(), rtc);
        rtscMapById.put(rtc.getId(), rtc);
        rtscMapByRelTypeId.put(rtc.getRelationshipType().getId(), rtc);
    }
}
