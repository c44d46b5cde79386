/*
 * Holds one row of table collection: name, abbreviation, description, memory flag and id. Typed
 * accessors expose these values, and so do getProperty and setProperty, whose indexes follow the
 * fields and types arrays. The private column-name constants feed those arrays.
 */
package tv.tz.client.anthology.type;

import java.sql.Types;
import java.util.List;

import tv.tz.catalog.persistent.anthology.type.IAnthologyCollectionEntity;
import tv.tz.catalog.persistent.anthology.type.IItemTypeEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class AnthologyCollectionEntity implements IAnthologyCollectionEntity, AbstractEntity {
	
	private static final String NAME = "name";
	private static final String ABBREVIATION = "abbreviation";
	private static final String MEMORY_ENABLED = "memory_enabled";
	private static final String DESCRIPTION = "description";
	
	/**
	 * The order differs from the constant declarations: DESCRIPTION comes third and MEMORY_ENABLED
	 * fourth, matching cases 2 and 3 in both switches; id is last at index 4.
	 */
	static final String[] fields = { NAME, ABBREVIATION, DESCRIPTION, MEMORY_ENABLED, "id" };
	static final int[] types = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BOOLEAN, Types.BIGINT };
	private Long id;
	private String name;
	private String abbreviation;
	private String description;
	private boolean memoryEnabled;

	@Override
	public String getTableName() {
		return "collection";
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0:
				return name;
			case 1:
				return abbreviation;
			case 2:
				return description;
			case 3:
				// The primitive flag is boxed to a Boolean, so this column never yields null.
				return memoryEnabled;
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
				this.description = (String) value;
				break;
			case 3:
				// This cast unboxes, so value must be a Boolean; a null value throws
				// NullPointerException because the field is primitive.
				this.memoryEnabled = (boolean) value;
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
	public List<IItemTypeEntity> getItemTypes() {
		return null;
	}

	@Override
	public void setItemTypes(List<IItemTypeEntity> itemTypes) {
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isMemoryEnabled() {
		return this.memoryEnabled;
	}

	@Override
	public void setMemoryEnabled(boolean memoryEnabled) {
		this.memoryEnabled = memoryEnabled;
	}

	
}
