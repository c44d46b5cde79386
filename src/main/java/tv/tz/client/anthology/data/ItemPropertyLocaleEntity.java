/*
 * Maps one item_property_locale row, a string value for one locale of one property, addressed by
 * column position like the other entities. The locale is stored as the LocaleId ordinal in an
 * INTEGER column and turned back into the enum on load.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.persistent.anthology.data.IItemPropertyLocaleEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class ItemPropertyLocaleEntity extends AbstractPropertyLocaleEntity implements IItemPropertyLocaleEntity, AbstractEntity {
	
	static final String[] fields = new String[] {"locale_id", "value", "property_id",  "id"};
	static final int[] types = new int[] {Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.BIGINT};
	
	private Long id;

	@Override
	public String getTableName() {
		return "item_property_locale";
	}

	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		// Writes the enum position, so the first LocaleId constant is stored as 0, and reordering
		// the constants changes what stored rows mean; a null localeId throws NullPointerException
		// here.
		case 0: return localeId.ordinal();
		case 1: return value;
		case 2: return propertyId;
		case 3: return id;
	}
		
		return null;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		// Reverses getProperty: an Integer outside 0 to values().length - 1 throws
		// ArrayIndexOutOfBoundsException, and because the parameter value hides the field, the
		// next case has to write this.value.
		case 0: localeId = LocaleId.values()[(Integer) value]; break;
		case 1: this.value = (String) value; break;
		case 2: propertyId = (Long) value; break;
		case 3: id = (Long) value; break;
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

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemPropertyLocaleEntity#getId()
	 */
	@Override
    public Long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemPropertyLocaleEntity#setId(java.lang.Long)
	 */
	@Override
    public void setId(Long id) {
        this.id = id;
    }
	
}
