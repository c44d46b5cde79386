/*
 * Loads all item property types and attaches to each one its visual styles, taken from the
 * association table item_property_types_associated_styles. A single query reads every association
 * pair into a multimap keyed by property type id. Each entity then gets a fresh list of
 * VisualStyleEntity objects that carry only the style id.
 */
package tv.tz.client.anthology.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.persistent.anthology.type.IVisualStyleEntity;
import tv.tz.catalog.persistent.anthology.type.ItemPropertyTypeDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ItemPropertyTypeDaoImpl extends BaseJdbcDaoImpl<ItemPropertyTypeEntity>
	implements ItemPropertyTypeDao<ItemPropertyTypeEntity> {

	public ItemPropertyTypeDaoImpl() {
		super( ItemPropertyTypeEntity.class );
	}

	@Override
	public List<ItemPropertyTypeEntity> findAll() {
		List<ItemPropertyTypeEntity> list = super.findAll();
		MultiValueHashMap<Long, Long> stylesMap = new MultiValueHashMap<>();
		List<Map<String, Object>> styles = jdbcTemplate.queryForList(
			"SELECT item_property_type_id, style_id FROM item_property_types_associated_styles");
		for (Map<String, Object> m : styles) {
			// Keys are property type ids and values are style ids; the casts need the driver to
			// return both columns as Long.
			stylesMap.put((Long) m.get("item_property_type_id"), (Long) m.get("style_id"));
		}
		for (ItemPropertyTypeEntity entity : list) {
			// Replaces any list the entity already had, so the styles come only from the
			// association rows read in this call.
			entity.setVisualStyles( new ArrayList<IVisualStyleEntity>() );
			for (Long iptId : stylesMap.values(entity.getId())) {
				VisualStyleEntity vsEntity = new VisualStyleEntity();
				vsEntity.setId(iptId);
				entity.getVisualStyles().add(vsEntity);
			}
		}
		return list;
	}

}
