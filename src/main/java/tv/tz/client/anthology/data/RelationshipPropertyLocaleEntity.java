/*
 * Maps one localized relationship property value to table relationship_property_locale, using the
 * column names in fields, the SQL types in types and index-based property access over the
 * inherited locale, value and property id fields.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyLocaleEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class RelationshipPropertyLocaleEntity extends AbstractPropertyLocaleEntity
		implements IRelationshipPropertyLocaleEntity, AbstractEntity {
	
	/**
	 * Position i here, in types and in the getProperty and setProperty switches must name the same
	 * column; id stays last at index 3.
	 */
	static final String[] fields = { "locale_id", "value", "property_id", "id" };
	static final int[] types = { Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.BIGINT };
	private Long id;

	@Override
	public String getTableName() {
		return "relationship_property_locale";
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			// The locale is stored as its enum ordinal, so reordering LocaleId constants changes
			// what stored rows mean.
			return localeId.ordinal();
		case 1:
			return value;
		case 2:
			return propertyId;
		case 3:
			return id;
		default:
			return null;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Turns an Integer ordinal back into a constant, e.g. 2 gives the third LocaleId
			// constant; a number outside the range throws ArrayIndexOutOfBoundsException.
			this.localeId = LocaleId.values()[(int) value];
			break;
		case 1:
			this.value = (String) value;
			break;
		case 2:
			this.propertyId = (Long) value;
			break;
		case 3:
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
	
}
