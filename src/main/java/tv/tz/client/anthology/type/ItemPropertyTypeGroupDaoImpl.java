/*
 * Loads all item property type groups and attaches to each group the ids of its member property
 * types, read from item_property_type_group_property_types. The association pairs are read first
 * into a multimap keyed by group id. The inherited findAll then loads the groups, and each group
 * gets a new list of ItemPropertyTypeEntity placeholders.
 */
package tv.tz.client.anthology.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.ItemPropertyTypeGroupDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ItemPropertyTypeGroupDaoImpl extends BaseJdbcDaoImpl<ItemPropertyTypeGroupEntity>
	implements ItemPropertyTypeGroupDao<ItemPropertyTypeGroupEntity> {

	public ItemPropertyTypeGroupDaoImpl() {
		super( ItemPropertyTypeGroupEntity.class );
	}

	@Override
	public List<ItemPropertyTypeGroupEntity> findAll() {
		MultiValueHashMap<Long, Long> iptMap = new MultiValueHashMap<>();
		List<Map<String, Object>> ipts = jdbcTemplate.queryForList(
			"SELECT item_property_type_group_id, item_property_type_id FROM item_property_type_group_property_types");
		for (Map<String, Object> m : ipts) {
			iptMap.put((Long) m.get("item_property_type_group_id"), (Long) m.get("item_property_type_id"));
		}

		// Each group's id, set by the inherited load, is the key used to look up its members in
		// iptMap.
		List<ItemPropertyTypeGroupEntity> list = super.findAll();
		for (ItemPropertyTypeGroupEntity entity : list) {
			entity.setItemPropertyTypes( new ArrayList<IItemPropertyTypeEntity>() );
			for (Long iptId : iptMap.values(entity.getId())) {
				// Only the id is set on this placeholder; every other field stays at its default.
				ItemPropertyTypeEntity iptEntity = new ItemPropertyTypeEntity();
				iptEntity.setId(iptId);
				entity.getItemPropertyTypes().add(iptEntity);
			}
		}
		return list;
	}

}
