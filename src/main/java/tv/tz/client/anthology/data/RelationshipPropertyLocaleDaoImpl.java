/*
 * Deletes the localized values of relationship properties in three scopes (one relationship, every
 * relationship that touches an item, or one property). It also loads the localized values whose
 * relationship type has memory_enabled set. Each delete and the load follow the same chain of
 * tables, from locale row to relationship_property to relationship, through joins or nested
 * subqueries. Ids are bound as BIGINT through jdbcTemplate or the inherited findByQuery.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.data.RelationshipPropertyLocaleDao;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class RelationshipPropertyLocaleDaoImpl extends BaseJdbcDaoImpl<RelationshipPropertyLocaleEntity>
		implements RelationshipPropertyLocaleDao<RelationshipPropertyLocaleEntity> {

	public RelationshipPropertyLocaleDaoImpl() {
		super(RelationshipPropertyLocaleEntity.class);
	}

	@Override
	public void removeByRelationship(Long relationshipId) {
		// Selects the ids of locale rows whose property belongs to the given relationship and
		// deletes exactly those rows; the property and relationship rows stay.
		String sql = "delete from relationship_property_locale where id in ("
				+ "SELECT rpl.id FROM relationship_property_locale rpl inner join relationship_property rp on rpl.property_id = rp.id "
				+ "where rp.relationship_id = ?" + ")";
		jdbcTemplate.update(sql, new Object[] { relationshipId }, new int[] { Types.BIGINT });
	}

	@Override
	public void removeByItemId(Long itemId) {
		String sql = "delete from relationship_property_locale where id in (SELECT rpl.id FROM relationship_property_locale rpl ";
		sql += "inner join relationship_property rp on rpl.property_id = rp.id ";
		// An item matches as either end of a relationship, so the same id fills both placeholders,
		// in that order.
		sql += "inner join relationship r on rp.relationship_id = r.id and (r.from_item_id = ? or r.to_item_id = ?)";
		sql += ")";
		jdbcTemplate.update(sql, new Object[] { itemId, itemId }, new int[] { Types.BIGINT, Types.BIGINT });
	}

	@Override
	public void removeByPropertyId(Long relationshipPropertyId) {
		String sql = "delete from relationship_property_locale where id in (SELECT rpl.id FROM relationship_property_locale rpl ";
		// Because of the join on relationship_property, a locale row is removed only if its
		// property row exists.
		sql += "inner join relationship_property rp on rpl.property_id = rp.id and rp.id = ?";
		sql += ")";
		jdbcTemplate.update(sql, new Object[] { relationshipPropertyId }, new int[] { Types.BIGINT });
	}

	@Override
	public List<RelationshipPropertyLocaleEntity> findByItemId(List<Long> itemsId) {
		throw new RuntimeException( "NOT IMPLEMENTED" );
	}

	@Override
	public List<RelationshipPropertyLocaleEntity> findByRelationshipIds(List<Long> relationshipIds) {
		throw new RuntimeException( "NOT IMPLEMENTED" );
	}

	@Override
	public List<RelationshipPropertyLocaleEntity> findAllMemoryEnabled() {
		// The innermost query picks memory-enabled relationship types, then their relationships,
		// then those relationships' property ids; the condition has no placeholders, so both
		// argument arrays are empty.
		List<RelationshipPropertyLocaleEntity> list = this.findByQuery(
				"property_id in (" +
					"select rp.id from relationship_property rp where rp.relationship_id in (" +
					"select r.id from relationship r where r.type_id in (select id from relationship_type where memory_enabled = true)"+
					"))",
				new Object[] {  }, new int[] { });
		return list;
	}

}
