/*
 * Maps one item property type group to table item_property_type_group. Index-based access follows
 * the fields and types arrays, and typed accessors expose the same values. The member property
 * type list is not a column: ItemPropertyTypeGroupDaoImpl fills it, and set copies the column
 * values of another group into this one.
 */
package tv.tz.client.anthology.type;

import java.sql.Types;
import java.util.List;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeGroupEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class ItemPropertyTypeGroupEntity implements IItemPropertyTypeGroupEntity, AbstractEntity {
	
	/**
	 * Six parallel columns; index i in fields, in types and in both switches names the same
	 * column, with id last at 5.
	 */
	static final String[] fields = { "name", "abbreviation", "item_type_id", "content_type", "description", "id" };
	static final int[] types = { Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.INTEGER, Types.VARCHAR, Types.BIGINT };
	private Long id;
	private String name;
	private String abbreviation;
	private Long itemTypeId;
	private ContentTypeEnum contentType;
	private String description;

	/**
	 * Not one of the columns; it stays null until setItemPropertyTypes is called, as the DAO's
	 * findAll does for every loaded group.
	 */
	private List<IItemPropertyTypeEntity> itemPropertyTypes;

	@Override
	public String getTableName() {
		return "item_property_type_group";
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
				// A missing content type is allowed here and is written as SQL NULL instead of an
				// ordinal.
				return contentType == null ? null : contentType.ordinal();
			case 4:
				return description;
			case 5:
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
			this.itemTypeId = (Long) value;
			break;
		case 3:
			// A null column clears the content type; otherwise an Integer ordinal picks the
			// constant, e.g. 1 gives the second ContentTypeEnum constant.
			if ( value != null ) {
				this.contentType = ContentTypeEnum.values()[ (int) value ];
			} else {
				this.contentType = null;
			}
			break;
		case 4:
			this.description = (String) value;
			break;
		case 5:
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
	public void setName(String name) {
		this.name = name;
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
	public ContentTypeEnum getContentType() {
		return contentType;
	}

	@Override
	public void setContentType(ContentTypeEnum contentType) {
		this.contentType = contentType;
	}

	@Override
	public List<IItemPropertyTypeEntity> getItemPropertyTypes() {
		return itemPropertyTypes;
	}

	@Override
	public void setItemPropertyTypes(List<IItemPropertyTypeEntity> itemPropertyTypes) {
		this.itemPropertyTypes = itemPropertyTypes;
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
	 * Copies id, name, abbreviation, description and item type id from the given group;
	 * contentType and the property type list keep their current values.
	 */
	@Override
	public void set(IItemPropertyTypeGroupEntity group) {
		setId( group.getId() );
		setName( group.getName() );
		setAbbreviation( group.getAbbreviation() );
		setDescription( group.getDescription() );
		setItemTypeId( group.getItemTypeId() );
	}

	@Override
	public Long getItemTypeId() {
		return itemTypeId;
	}

	@Override
	public void setItemTypeId(Long itemTypeId) {
		this.itemTypeId = itemTypeId;
	}

}
