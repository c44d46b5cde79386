/*
 * Maps one item property type to table item_property_type through fourteen columns in fields and
 * types, read and written by index through getProperty and setProperty. Most values live in
 * inherited fields. The list of visual styles is not a column; ItemPropertyTypeDaoImpl fills it
 * after loading.
 */
package tv.tz.client.anthology.type;

import java.sql.Types;
import java.util.List;

import tv.tz.catalog.content.model.TagClassEnum;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IVisualStyleEntity;
import tv.tz.client.jdbc.AbstractEntity;
import tv.tzf.anthology.type.PropertyTypeEnum;

public class ItemPropertyTypeEntity extends AbstractPropertyTypeEntity
	implements IItemPropertyTypeEntity, AbstractEntity {

	/**
	 * Fourteen parallel entries; index i in fields, in types and in both switches must name the
	 * same column, with id last at 13.
	 */
	static final String[] fields = { "name", "abbreviation", "viewable", "max_number", "min_number", "read_only",
		"default_value", "type", "description", "load_required", "values_set", "weight", "tag_class", "id" };
	static final int[] types = { Types.VARCHAR, Types.VARCHAR, Types.BOOLEAN, Types.INTEGER, Types.INTEGER,
		Types.BOOLEAN, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.BOOLEAN, Types.VARCHAR, Types.INTEGER,
		Types.INTEGER, Types.BIGINT };
	protected Long id;

	private List<IVisualStyleEntity> visualStyles;

	@Override
	public String getTableName() {
		return "item_property_type";
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return name;
		case 1:
			return abbreviation;
		case 2:
			return viewable;
		case 3:
			return maxNumber;
		case 4:
			return minNumber;
		case 5:
			return readOnly;
		case 6:
			return defaultValue;
		case 7:
			// Both enums are stored as INTEGER ordinals, so reordering the PropertyTypeEnum or
			// TagClassEnum constants changes the meaning of stored rows.
			return type.ordinal();
		case 8:
			return description;
		case 9:
			return loadRequired;
		case 10:
			return valuesSet;
		case 11:
			return weight;
		case 12:
			return tagClass.ordinal();
		case 13:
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
			this.viewable = (Boolean) value;
			break;
		case 3:
			// The (int) cast unboxes an Integer; a Long or a null here throws, so these INTEGER
			// columns have to be handed in as Integer.
			this.maxNumber = (int) value;
			break;
		case 4:
			this.minNumber = (int) value;
			break;
		case 5:
			this.readOnly = (Boolean) value;
			break;
		case 6:
			this.defaultValue = (String) value;
			break;
		case 7:
			// Turns the ordinal back into a constant, e.g. 0 gives the first PropertyTypeEnum
			// constant; an out-of-range number throws ArrayIndexOutOfBoundsException.
			this.type = PropertyTypeEnum.values()[(int) value];
			break;
		case 8:
			this.description = (String) value;
			break;
		case 9:
			this.loadRequired = (Boolean) value;
			break;
		case 10:
			this.valuesSet = (String) value;
			break;
		case 11:
			this.weight = (int) value;
			break;
		case 12:
			this.tagClass = TagClassEnum.values()[(int) value];
			break;
		case 13:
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
	public List<IVisualStyleEntity> getVisualStyles() {
		return visualStyles;
	}

	@Override
	public void setVisualStyles(List<IVisualStyleEntity> visualStyles) {
		this.visualStyles = visualStyles;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ItemPropertyTypeEntity [id=");
		builder.append(id);
		builder.append(", name=");
		builder.append(name);
		builder.append("]");
		return builder.toString();
	}

}
