/*
 * Loads every item type through the base DAO and then attaches four associations to each one:
 * relationship type groups, collections, property type groups and visual styles. Each association
 * is read with one query over its whole table, grouped into a multi-value map keyed by
 * item_type_id, and then turned into placeholder entities that carry only an id. So findAll runs
 * five queries in all, however many item types there are, and callers get linked objects whose
 * other fields are unset. The bean is a singleton.
 */
package tv.tz.client.anthology.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.persistent.anthology.type.ItemTypeDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ItemTypeDaoImpl extends BaseJdbcDaoImpl<ItemTypeEntity> implements ItemTypeDao<ItemTypeEntity> {

    public ItemTypeDaoImpl()
    {
        super(ItemTypeEntity.class);
    }
    
    @Override
    public List<ItemTypeEntity> findAll()
    {
        // The base DAO fills only the item_type columns; the four association lists are attached
        // below.
        List<ItemTypeEntity> list = super.findAll();

        MultiValueHashMap<Long, Long> irtgMap = new MultiValueHashMap<>();
        // Each row is read as a map by column name. The Long casts require the driver to return
        // these id columns as Long, or a ClassCastException is thrown. Rows whose item_type_id
        // matches no loaded item type are read but never used.
        List<Map<String, Object>> irtgs = this.jdbcTemplate.queryForList("SELECT item_type_id, id FROM item_relationship_type_group");
        for (Map<String, Object> m : irtgs)
        {
            irtgMap.put((Long)m.get("item_type_id"), (Long)m.get("id"));
        }

        MultiValueHashMap<Long, Long> collectionsMap = new MultiValueHashMap<>();
        List<Map<String, Object>> collections = this.jdbcTemplate.queryForList("SELECT item_type_id, collection_id FROM collection_associated_types");
        for (Map<String, Object> m : collections)
        {
            collectionsMap.put((Long)m.get("item_type_id"), (Long)m.get("collection_id"));
        }

        MultiValueHashMap<Long, Long> iptgMap = new MultiValueHashMap<>();
        List<Map<String, Object>> iptgs = this.jdbcTemplate.queryForList("SELECT item_type_id, id FROM item_property_type_group");
        for (Map<String, Object> m : iptgs)
        {
            iptgMap.put((Long)m.get("item_type_id"), (Long)m.get("id"));
        }

        MultiValueHashMap<Long, Long> stylesMap = new MultiValueHashMap<>();
        List<Map<String, Object>> styles = this.jdbcTemplate.queryForList("SELECT item_type_id, style_id FROM item_types_associated_styles");
        for (Map<String, Object> m : styles)
        {
            stylesMap.put((Long)m.get("item_type_id"), (Long)m.get("style_id"));
        }

        // For example, rows (item_type_id 7, id 3) and (7, 9) give item type 7 two relationship
        // type group stubs, with ids 3 and 9.
        for (ItemTypeEntity entity : list)
        {
            // A new list replaces whatever the entity held before it is filled, so each call
            // rebuilds the association from the current table rows.
            entity.setRelationshipTypeGroups(new ArrayList<>());
            for (Long id : irtgMap.values(entity.getId()))
            {
                ItemRelationshipTypeGroupEntity irtgEntity = new ItemRelationshipTypeGroupEntity();
                irtgEntity.setId(id);
                entity.getRelationshipTypeGroups().add(irtgEntity);
            }

            entity.setCollections(new ArrayList<>());
            for (Long id : collectionsMap.values(entity.getId()))
            {
                AnthologyCollectionEntity collEntity = new AnthologyCollectionEntity();
                collEntity.setId(id);
                entity.getCollections().add(collEntity);
            }

            entity.setItemPropertyTypeGroups(new ArrayList<>());
            for (Long id : iptgMap.values(entity.getId()))
            {
                ItemPropertyTypeGroupEntity iptgEntity = new ItemPropertyTypeGroupEntity();
                iptgEntity.setId(id);
                entity.getItemPropertyTypeGroups().add(iptgEntity);
            }

            entity.setVisualStyles(new ArrayList<>());
            for (Long id : stylesMap.values(entity.getId()))
            {
                VisualStyleEntity vsEntity = new VisualStyleEntity();
                vsEntity.setId(id);
                entity.getVisualStyles().add(vsEntity);
            }

        }

        return list;
    }
}
