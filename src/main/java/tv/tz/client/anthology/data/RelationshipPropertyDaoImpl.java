/*
 * Deletes and loads relationship_property rows, reaching them through the relationship table with
 * the same from/to and type filters that RelationshipDaoImpl uses. Each delete therefore has to
 * run before the matching relationship delete, while those relationship rows still exist. Loading
 * keeps the properties of relationships whose type is memory_enabled.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.data.RelationshipPropertyDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class RelationshipPropertyDaoImpl extends BaseJdbcDaoImpl<RelationshipPropertyEntity> implements RelationshipPropertyDao<RelationshipPropertyEntity> {
   

	public RelationshipPropertyDaoImpl() {
		super(RelationshipPropertyEntity.class);
	}
	
	@Override
	public void deleteByItem(Long itemId) {
		// Removes the properties of every relationship that touches the item at either end; the
		// item id is bound twice.
		String sql = "DELETE FROM relationship_property WHERE relationship_id in (SELECT id FROM relationship where from_item_id = ? or to_item_id = ?)";
		jdbcTemplate.update(sql, new Object[] { itemId, itemId }, new int[] {Types.BIGINT, Types.BIGINT});	
	}

	@Override
	public void deleteByItemAndType(Long itemId, List<Long> relTypeIds) {
		// Uses the same argument layout as RelationshipDaoImpl.removeByItemAndType: item 7 with
		// types [3, 5] binds 7, 7, 3, 5.
		Object[] args = new Object[relTypeIds.size() + 2];
		int[] types = new int[args.length];
		Arrays.fill(types, Types.BIGINT);
		args[0] = itemId;
		args[1] = itemId;
		for (int i = 0; i < relTypeIds.size(); i++) {
			args[i + 2] = relTypeIds.get(i);
		}
		String marks = String.join(",", Collections.nCopies(relTypeIds.size(), "?"));
		// The placeholders built above fill the type_id list inside the subquery, so only
		// relationships of the given types lose their properties.
		String sql = "DELETE FROM relationship_property WHERE relationship_id in (SELECT id FROM relationship where (from_item_id = ? or to_item_id = ?) and type_id in (" + marks + "))";
		jdbcTemplate.update(sql, args, types);	
		
	}

	
	@Override
	public void removeByRelationship(Long relationshipId) {
		// Deletes one relationship's properties directly by foreign key and leaves the
		// relationship row in place.
		String sql = "DELETE FROM relationship_property WHERE relationship_id = ?";
		jdbcTemplate.update(sql, new Object[] { relationshipId }, new int[] {Types.BIGINT});	
	}

	@Override
	public void removeByItemId(Long itemId) {
		// Matches the same rows as deleteByItem: properties of relationships with the item as
		// source or target.
		String sql = "DELETE FROM relationship_property WHERE relationship_id in (SELECT id FROM relationship where (from_item_id = ? or to_item_id = ?))";
		jdbcTemplate.update(sql, new Object[] { itemId, itemId }, new int[] {Types.BIGINT, Types.BIGINT});	
	}

	@Override
	public List<RelationshipPropertyEntity> findByItemId(List<Long> itemsId) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	

	
	@Override
	public List<RelationshipPropertyEntity> findByRelationshipIds(List<Long> relationshipIds) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	@Override
	public List<RelationshipPropertyEntity> findAllMemoryEnabled() {
		
		// Selects properties whose relationship has a memory_enabled type, the same relationships
		// that RelationshipDaoImpl.findAllMemoryEnabled loads.
		List<RelationshipPropertyEntity> rList = findByQuery("relationship_id in (select r.id from relationship r where r.type_id in (select id from relationship_type where memory_enabled = true))",
				new Object[0], new int[0]);
	
		return rList;
	}
	
}
