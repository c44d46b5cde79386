/*
 * Deletes and loads item_property_locale rows, the per-locale values attached to item properties,
 * through the generic JDBC base DAO. Deleting by item id reaches the locale rows through
 * item_property, so the matching property rows must still exist. Loading walks from locale to
 * property to item to a memory_enabled item type.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.data.ItemPropertyLocaleDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ItemPropertyLocaleDaoImpl extends BaseJdbcDaoImpl<ItemPropertyLocaleEntity> implements ItemPropertyLocaleDao<ItemPropertyLocaleEntity> {
   

	public ItemPropertyLocaleDaoImpl() {
		super(ItemPropertyLocaleEntity.class);
	}

	
	@Override
	public void removeByItemId(Long itemId) {
		// The id subquery joins through item_property, so this must run before
		// ItemPropertyDaoImpl.removeByItemId; once the property rows are gone it matches nothing.
		String sql = "delete from item_property_locale where id in (SELECT ipl.id FROM item_property_locale ipl inner join item_property ip on ipl.property_id = ip.id where ip.item_id = ?)";
		jdbcTemplate.update(sql, new Object[] { itemId }, new int[] { Types.BIGINT});		
	}


	@Override
	public void removeByPropertyId(Long itemPropertyId) {
		String sql = "delete from item_property_locale where id in (SELECT ipl.id FROM item_property_locale ipl inner join item_property ip on ipl.property_id = ?)";
		jdbcTemplate.update(sql, new Object[] { itemPropertyId }, new int[] { Types.BIGINT});		
	}


	@Override
	public List<ItemPropertyLocaleEntity> findByItemId(List<Long> itemsId) {
		throw new RuntimeException("Not imlemented!!!!");
	}


	@Override
	public List<ItemPropertyLocaleEntity> getPropertyLocales(Long propertyId) {
		throw new RuntimeException("Not imlemented!!!!");
	}


	@Override
	public List<ItemPropertyLocaleEntity> findAllMemoryEnabled() {
		
		// Keeps locale rows whose property belongs to an item with a memory_enabled type, the same
		// filter the item and item-property loads use, so the three result sets cover the same
		// items.
		List<ItemPropertyLocaleEntity> entities = findByQuery("property_id in (select ip.id from item_property ip "
				+ "where ip.item_id in (select i.id from item i inner join item_type it on i.type_id = it.id and it.memory_enabled = true))",
				new Object[0], new int[0]);
		
		return entities;
	}
    
}
