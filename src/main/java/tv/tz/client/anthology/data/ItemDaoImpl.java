/*
 * Provides JDBC access to item rows through the generic base DAO configured with ItemEntity. One
 * query returns item ids matched through a property's locale value, and another loads every item
 * whose item type has memory_enabled set.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.persistent.anthology.data.ItemDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ItemDaoImpl extends BaseJdbcDaoImpl<ItemEntity> implements ItemDao<ItemEntity> {

    public ItemDaoImpl() {
    	super(ItemEntity.class);
    }
    
    @Override
    public List<Long> getAnthologyIdsForMerge(ContentTypeEnum contentType) {
        // Joins each item to its property of type 3 and that property's locale rows, then keeps
        // items of type 2 whose locale value equals the bound parameter, with the highest ids
        // first.
        String sql = "select i.id from item i ";
        sql += "inner join item_property ip_ct on i.id = ip_ct.item_id and ip_ct.type_id = 3 ";
        sql += "inner join item_property_locale ipl_ct on ip_ct.id = ipl_ct.property_id and ipl_ct.value = ? ";
        sql += "where i.type_id = 2 order by i.id desc ";
        
        // The enum's ordinal is bound as an INTEGER, not its name, so the third ContentTypeEnum
        // constant binds 2, and reordering the constants changes which stored values match.
        List<Long> ids = jdbcTemplate.queryForList(sql, new Object[] { contentType.ordinal() }, 
                new int[] {Types.INTEGER}, Long.class);
        return ids;
    }

	@Override
	public List<ItemEntity> findAllMemoryEnabled() {

		// The predicate keeps items whose item_type row has memory_enabled true; the empty
		// argument and type arrays mean nothing is bound.
		List<ItemEntity> items = findByQuery("type_id in (select id from item_type where memory_enabled = true)",
				new Object[0], new int[0]);
		
		return items;
	}



	@Override
	public List<Long> getItems(String sqlString) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}



	@Override
	public List<ItemEntity> findById(List<Long> items) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}



	@Override
	public List<Object[]> executeSqlToList(String buildSql) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}



	@Override
	public List<Object> executeSql(String buildSql) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}



	@Override
	public List<Long> getItems(Long itemTypeId, Long iptId, String ipValue) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}



	@Override
	public List<ItemEntity> findByParameterValue(String parameterName, String parameterValue) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}
    
}
