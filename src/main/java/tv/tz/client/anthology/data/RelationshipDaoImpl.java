/*
 * Deletes and loads relationship rows through the generic JDBC base DAO configured with
 * RelationshipEntity. A delete matches a relationship when the item is at either end, optionally
 * narrowed to a list of relationship types. RelationshipPropertyDaoImpl finds its rows with the
 * same subqueries over this table, so its deletes have to run before these.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.data.RelationshipDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class RelationshipDaoImpl extends BaseJdbcDaoImpl<RelationshipEntity> implements RelationshipDao<RelationshipEntity> {
   
	public RelationshipDaoImpl() {
		super(RelationshipEntity.class);
	}
	
	
	@Override
	public void removeByItem(Long itemId) {
		// The same id fills both placeholders, so relationships where the item is the source or
		// the target are removed.
		String sql = "DELETE FROM relationship where from_item_id = ? or to_item_id = ?";
		jdbcTemplate.update(sql, new Object[] { itemId, itemId }, new int[] {Types.BIGINT, Types.BIGINT});	
	}
	
	
	@Override
	public void removeByItemAndType(Long itemId, List<Long> relTypeIds) {
		// Arguments are the item id twice, then one entry per type id, all bound as BIGINT; item 7
		// with types [3, 5] gives args [7, 7, 3, 5].
		Object[] args = new Object[relTypeIds.size() + 2];
		int[] types = new int[args.length];
		Arrays.fill(types, Types.BIGINT);
		args[0] = itemId;
		args[1] = itemId;
		for (int i = 0; i < relTypeIds.size(); i++) {
			args[i + 2] = relTypeIds.get(i);
		}
		// One placeholder per type id, so types [3, 5] produce "?,?" and type_id in (?,?); an
		// empty list leaves the parentheses empty.
		String marks = String.join(",", Collections.nCopies(relTypeIds.size(), "?"));
		String sql = "DELETE FROM relationship where (from_item_id = ? or to_item_id = ?) and type_id in (" + marks + ")";
		jdbcTemplate.update(sql, args, types);	
		
	}


	@Override
	public List<Long> findByItemIds(List<Long> itemsId) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}


	@Override
	public RelationshipEntity getSingleByItemIdAndTypeId(Long itemId, Long id) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}


	@Override
	public List<RelationshipEntity> findByPKs(List<Long> relationshipIds) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}


	@Override
	public List<Long> findByItemIdAndRelTypeId(Long itemId, Long relTypeId) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}


	@Override
	public List<RelationshipEntity> getRelationshipByFromAndName(Long itemId, String name) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}


	@Override
	public List<RelationshipEntity> getRelationshipByIdsAndName(Long fromId, Long toId, String name) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}


	@Override
	public List<RelationshipEntity> findAllMemoryEnabled() {
		
		// Keeps relationships whose relationship_type row has memory_enabled true, with nothing
		// bound.
		List<RelationshipEntity> rList = findByQuery("type_id in (select id from relationship_type where memory_enabled = true)",
				new Object[0], new int[0]);
		
		return rList;
	}


	@Override
	public List<Long> findByItemIdsAntType(List<Long> itemsIds, List<Long> relationshiptTypes) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}
	
	
}
