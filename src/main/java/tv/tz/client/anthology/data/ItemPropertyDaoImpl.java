/*
 * Reads and deletes item_property rows through the generic JDBC base DAO bound to
 * ItemPropertyEntity. Deleting by item id is a single statement, and loading selects the
 * properties of every item whose type is memory_enabled.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.data.ItemPropertyDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ItemPropertyDaoImpl extends BaseJdbcDaoImpl<ItemPropertyEntity> implements ItemPropertyDao<ItemPropertyEntity> { 
   

	public ItemPropertyDaoImpl() {
		super(ItemPropertyEntity.class);
	}

	@Override
	public void removeByItemId(Long itemId) {
		// Only property rows are removed here; ItemPropertyLocaleDaoImpl.removeByItemId finds its
		// locale rows by joining through item_property, so it must run before this delete.
		String sql = "DELETE FROM item_property WHERE item_id = ?";
		jdbcTemplate.update(sql, new Object[] { itemId }, new int[] {Types.BIGINT});		
	}
	
	 @Override
	    public List<ItemPropertyEntity> findByItemId(List<Long> itemsId) {
		 throw new RuntimeException("Not implemented!!!");
	    }

	@Override
	public List<ItemPropertyEntity> findPropertyOfItem(String propertyName, Long itemId) {
		throw new RuntimeException("Not implemented!!!");
	}

	@Override
	public List<ItemPropertyEntity> findAllMemoryEnabled() {
		
		// Applies the same memory_enabled filter as ItemDaoImpl.findAllMemoryEnabled, one level
		// down through item_id.
		List<ItemPropertyEntity> entities = findByQuery("item_id in (select i.id from item i inner join item_type it on i.type_id = it.id and it.memory_enabled = true)",
				new Object[0], new int[0]);
		
		return entities;
	}
}
