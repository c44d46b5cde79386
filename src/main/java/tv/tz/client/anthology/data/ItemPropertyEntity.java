/*
 * Maps one item_property row, linking a property to its item through item_id, which getDataId and
 * setDataId expose under the generic name that relationship properties share. Columns are read and
 * written by position, and the default constructor passes 0 to the parent constructor.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;

import tv.tz.catalog.persistent.anthology.data.IItemEntity;
import tv.tz.catalog.persistent.anthology.data.IItemPropertyEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class ItemPropertyEntity extends AbstractPropertyEntity<IItemEntity> implements IItemPropertyEntity, AbstractEntity {

	public static final String ITEM_ID = "item_id";
	
	/**
	 * index is double-quoted because INDEX is an SQL reserved word; position i lines up with case
	 * i of both switches and with types[i].
	 */
	static final String[] fields = new String[] { ITEM_ID, "type_id", "\"index\"", "id" };
	static final int[] types = new int[] { Types.BIGINT, Types.BIGINT, Types.INTEGER, Types.BIGINT };

	private Long id;
	private Long itemId;
	
   
	
    public ItemPropertyEntity() {
        super(0);
       
    }
    

	@Override
	public String getTableName() {
		return "item_property";
	}

	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case 0: return itemId;
		case 1: return typeId;
		// this.index is the inherited field; the bare name is the switch parameter, so dropping
		// "this." would return the column position instead.
		case 2: return this.index;
		case 3: return id;
		}
		
		return null;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		case 0: itemId = (Long) value; break;
		case 1: typeId = (Long) value; break;
		// The value for column 2 must be an Integer at runtime, or the cast throws; an unknown
		// index changes nothing.
		case 2: this.index = (Integer) value; break;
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
	 * @see tv.tz.catalog.persistent.anthology.data.IItemPropertyEntity#getId()
	 */
	@Override
    public Long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemPropertyEntity#setId(java.lang.Long)
	 */
	@Override
    public void setId(Long id) {
        this.id = id;
    }

	/**
	 * @param itemId the itemId to set
	 */
	@Override
	public void setDataId(Long itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return the itemId
	 */
	@Override
	public Long getDataId() {
		return itemId;
	}

	@Override
	public String toString() {
		return "ItemProperty [id=" + id + ", typeId=" + typeId + ", index=" + index + ", getId()=" + getId() + "]";
	}

}
