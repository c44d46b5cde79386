/*
 * Maps a visual style row to and from JDBC values by position. Callers of AbstractEntity read the
 * column names and types and pass the same position to getProperty and setProperty, so fields,
 * types and both switches must keep one order. The two arrays are static and shared by every
 * instance.
 */
package tv.tz.client.anthology.type;

import java.sql.Types;

import tv.tz.catalog.persistent.anthology.type.IVisualStyleEntity;
import tv.tz.client.jdbc.AbstractEntity;
import tv.tzf.anthology.type.VisualStyleTypeEnum;

/**
 * Row mapping for table visual_style. Index i in getProperty and setProperty is column fields[i],
 * with type code types[i]; the style type is stored as its enum ordinal.
 */
public class VisualStyleEntity implements IVisualStyleEntity, AbstractEntity {

	static final String[] fields = { "style_type", "value", "priority", "id" };
	static final int[] types = { Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.BIGINT };

	private Long id;
	private VisualStyleTypeEnum styleType;
	private String value;
	private Long priority;

	@Override
	public String getTableName() {
		return "visual_style";
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			// Stored as the ordinal, so reordering VisualStyleTypeEnum changes what stored rows
			// mean, and a null style type throws here.
			return styleType.ordinal();
		case 1:
			return value;
		case 2:
			return priority;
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
			// Expects an Integer: a Long would fail the cast, and an ordinal outside the enum
			// throws ArrayIndexOutOfBoundsException. For example, 1 selects values()[1].
			this.styleType = VisualStyleTypeEnum.values()[(Integer) value];
			break;
		case 1:
			this.value = (String) value;
			break;
		case 2:
			this.priority = (Long) value;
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

	@Override
	public VisualStyleTypeEnum getStyleType() {
		return styleType;
	}

	@Override
	public void setStyleType(VisualStyleTypeEnum styleType) {
		this.styleType = styleType;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Long getPriority() {
		return priority;
	}

	@Override
	public void setPriority(Long priority) {
		this.priority = priority;
	}
}
