/*
 * Maps one item relationship type group to table item_relationship_type_group through the parallel
 * fields and types arrays and index-based getProperty and setProperty. The related item type is
 * kept only as its id in column item_type_id, read and written through getItemTypeId and
 * setItemTypeId. The set method copies values from another group.
 */
package tv.tz.client.anthology.type;

import java.sql.Types;
import java.util.List;

import tv.tz.catalog.persistent.anthology.type.IItemRelationshipTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class ItemRelationshipTypeGroupEntity implements IItemRelationshipTypeGroupEntity, AbstractEntity {
	
	/**
	 * Five parallel columns; index i in fields, in types and in both switches names the same
	 * column, with id last at 4.
	 */
	static final String[] fields = { "name", "abbreviation", "item_type_id", "description", "id" };
	static final int[] types = { Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR, Types.BIGINT };
	private Long id;
	private String name;
	private String abbreviation;
	private Long itemTypeId;
	private String description;

	@Override
	public String getTableName() {
		return "item_relationship_type_group";
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
				return name;
			case 1:
				return abbreviation;
			case 2:
				return itemTypeId;
			case 3:
				return description;
			case 4:
				return id;
			default:
				return null;
			}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.name = (String) value;
			break;
		case 1:
			this.abbreviation = (String) value;
			break;
		case 2:
			// The cast needs a Long, and any other numeric wrapper throws ClassCastException; a
			// null is stored as it is.
			this.itemTypeId = (Long) value;
			break;
		case 3:
			this.description = (String) value;
			break;
		case 4:
			this.id = (Long) value;
			break;
		default:
			break;
		}
	}

	@Override
	public String[] getColumnNames() {
		return fields;
	}

	@Override
	public int[] getColumnTypes() {
		return types;
	}
	
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAbbreviation() {
		return abbreviation;
	}

	@Override
	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IItemTypeEntity getItemType() {
		return null;
	}

	@Override
	public void setItemType(IItemTypeEntity itemType) {
	}

	/**
	 * Accessors for the stored item type id, the value behind index 2 and the only form in which
	 * this class holds the item type.
	 */
	public Long getItemTypeId() {
		return itemTypeId;
	}

	public void setItemTypeId(Long itemTypeId) {
		this.itemTypeId = itemTypeId;
	}

	@Override
	public List<IRelationshipTypeEntity> getRelationshipTypes() {
		return null;
	}

	@Override
	public void setRelationshipTypes(List<IRelationshipTypeEntity> relationshipTypes) {
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Copies id, name and description; the item type goes to setItemType, whose body is empty, so
	 * abbreviation and itemTypeId keep their current values.
	 */
	@Override
	public void set(IItemRelationshipTypeGroupEntity type) {
		setId( type.getId() );
		setName( type.getName() );
		setItemType( type.getItemType() );
		setDescription( type.getDescription() );
	}

}
