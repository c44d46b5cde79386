/*
 * Maps one row of the item table onto fields that generic JDBC code reads and writes by column
 * position. The column-name array, the JDBC-type array and the getProperty/setProperty switches
 * share positions, from type_id at 0 to id at 7. typeId, statusId and weight are inherited; this
 * class adds id and the audit fields, and stamps createdDate when an instance is built.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;

import tv.tz.catalog.persistent.anthology.data.IItemEntity;
import tv.tz.catalog.persistent.anthology.data.IItemPropertyEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class ItemEntity extends AbstractDataEntity<IItemPropertyEntity> implements IItemEntity, AbstractEntity {
	
	/**
	 * Position i names the column that getProperty(i) reads and setProperty(i) writes, and
	 * types[i] is its JDBC type, so any change must move the entries in all four places together.
	 */
	static final String[] fields = new String[] {"type_id", "status_id", "weight", "last_updated_user_id", "last_updated_date", "created_user_id", "created_date",  "id"};
	/**
	 * Only weight, at position 2, is INTEGER, which matches the Integer cast in setProperty;
	 * createdDate holds epoch milliseconds and so is BIGINT.
	 */
	static final int[] types = new int[] {Types.BIGINT, Types.BIGINT, Types.INTEGER, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT};
	
    protected Long id;
    
    protected Long lastUpdatedUserId;
    
    protected Long lastUpdatedDate;
    
    protected Long createdUserId;
    
    protected Long createdDate;

    public ItemEntity() {
        super();
        // A row loaded through setProperty(6, ...) overwrites this value, so the constructor's
        // timestamp survives only for entities built in code.
        this.createdDate = System.currentTimeMillis();
    }


	@Override
	public String getTableName() {
		return "item";
	}


	@Override
	public Object getProperty(int index) {
		
		// An index outside 0 to 7 falls through to the null below instead of failing.
		switch (index) {
		case 0: return typeId;
		case 1: return statusId;
		case 2: return weight;
		case 3: return lastUpdatedUserId;
		case 4: return lastUpdatedDate;
		case 5: return createdUserId;
		case 6: return createdDate;
		case 7: return id;
		}
		
		return null;
	}


	@Override
	public void setProperty(int index, Object value) {
	
		// Each cast must match the runtime class of the value: a Long passed for column 2 throws
		// ClassCastException, a null clears the field, and an unknown index is ignored.
		switch (index) {
		case 0: typeId = (Long) value; break;
		case 1: statusId = (Long) value; break;
		case 2: weight = (Integer) value; break;
		case 3: lastUpdatedUserId = (Long) value; break;
		case 4: lastUpdatedDate = (Long) value; break;
		case 5: createdUserId = (Long) value; break;
		case 6: createdDate = (Long) value; break;
		case 7: id = (Long) value; break;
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
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#getId()
	 */
	@Override
    public Long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#setId(java.lang.Long)
	 */
	@Override
    public void setId(Long id) {
        this.id = id;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#getLastUpdatedUserId()
	 */
    @Override
	public Long getLastUpdatedUserId() {
        return lastUpdatedUserId;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#setLastUpdatedUserId(java.lang.Long)
	 */
    @Override
	public void setLastUpdatedUserId(Long lastUpdatedUserId) {
        this.lastUpdatedUserId = lastUpdatedUserId;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#getLastUpdatedDate()
	 */
    @Override
	public Long getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#setLastUpdatedDate(java.lang.Long)
	 */
    @Override
	public void setLastUpdatedDate(Long lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#getCreatedUserId()
	 */
    @Override
	public Long getCreatedUserId() {
        return createdUserId;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#setCreatedUserId(java.lang.Long)
	 */
    @Override
	public void setCreatedUserId(Long createdUserId) {
        this.createdUserId = createdUserId;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#getCreatedDate()
	 */
    @Override
	public Long getCreatedDate() {
        return createdDate;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IItemEntity#setCreatedDate(java.lang.Long)
	 */
    @Override
	public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

	@Override
	public String toString() {
		return "Item [id=" + id + ", typeId=" + typeId + ", statusId=" + statusId + ", weight=" + weight + "]";
	}

	@Override
	public Integer getThreshold() {
		return null;
	}

	@Override
	public void setThreshold(Integer threshold) {
	}
}
