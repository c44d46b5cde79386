/*
 * Loads every relationship type through the base DAO and then attaches three associations to each
 * one: relationship type groups, relationship property types and visual styles. Each association
 * table is read whole with one query and grouped by relationship_type_id into a multi-value map.
 * Each entity then gets fresh lists of placeholder objects that carry only their ids. findAll
 * therefore always issues four queries, and the attached objects need separate loading if their
 * other fields are needed.
 */
package tv.tz.client.anthology.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.persistent.anthology.type.RelationshipTypeDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class RelationshipTypeDaoImpl extends BaseJdbcDaoImpl<RelationshipTypeEntity> implements RelationshipTypeDao<RelationshipTypeEntity>{


    public RelationshipTypeDaoImpl()
    {
        super(RelationshipTypeEntity.class);
    }

    @Override
    public List<RelationshipTypeEntity> findAll()
    {
        // This fills only the relationship_type columns. The lists below are built from separate
        // queries.
        List<RelationshipTypeEntity> list = super.findAll();

        MultiValueHashMap<Long, Long> rtgMap = new MultiValueHashMap<>();
        // The Long casts below require the driver to return these id columns as Long, or a
        // ClassCastException is thrown.
        List<Map<String, Object>> rtgs = this.jdbcTemplate.queryForList("SELECT relationship_type_id, relationship_type_group_id from relationship_type_groups");
        for (Map<String, Object> m : rtgs)
        {
            rtgMap.put((Long)m.get("relationship_type_id"), (Long)m.get("relationship_type_group_id"));
        }

        MultiValueHashMap<Long, Long> rptMap = new MultiValueHashMap<>();
        // Only the id of each property type is read here, so the attached
        // RelationshipPropertyTypeEntity stubs have no name and their toString returns null.
        List<Map<String, Object>> rpts = this.jdbcTemplate.queryForList("SELECT relationship_type_id, id FROM relationship_property_type");
        for (Map<String, Object> m : rpts)
        {
            rptMap.put((Long)m.get("relationship_type_id"), (Long)m.get("id"));
        }


        MultiValueHashMap<Long, Long> stylesMap = new MultiValueHashMap<>();
        List<Map<String, Object>> styles = this.jdbcTemplate.queryForList("SELECT relationship_type_id, style_id FROM relationship_types_associated_styles");
        for (Map<String, Object> m : styles)
        {
            stylesMap.put((Long)m.get("relationship_type_id"), (Long)m.get("style_id"));
        }


        // For example, rows (relationship_type_id 4, relationship_type_group_id 2) and (4, 6) give
        // relationship type 4 two group stubs, with ids 2 and 6.
        for (RelationshipTypeEntity entity : list)
        {
            // The groups are represented with ItemRelationshipTypeGroupEntity stubs, and a new
            // list replaces any earlier contents on each call.
            entity.setRelationshipTypeGroups(new ArrayList<>());
            for (Long id : rtgMap.values(entity.getId()))
            {
                ItemRelationshipTypeGroupEntity irtgEntity = new ItemRelationshipTypeGroupEntity();
                irtgEntity.setId(id);
                entity.getRelationshipTypeGroups().add(irtgEntity);
            }

            entity.setRelationshipPropertyTypes(new ArrayList<>());
            for (Long id : rptMap.values(entity.getId()))
            {
                RelationshipPropertyTypeEntity rptEntity = new RelationshipPropertyTypeEntity();
                rptEntity.setId(id);
                entity.getRelationshipPropertyTypes().add(rptEntity);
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
