/*
 * Maps one relationship row, a typed and weighted link from one item to another, onto fields that
 * generic JDBC code reads and writes by column position. typeId, statusId and weight are
 * inherited; this class adds id and the two endpoint ids. Position i in the column and type arrays
 * matches case i in getProperty and setProperty, from type_id at 0 to id at 5.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;

import tv.tz.catalog.persistent.anthology.data.IRelationshipEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class RelationshipEntity extends AbstractDataEntity<IRelationshipPropertyEntity> implements IRelationshipEntity, AbstractEntity {

	/**
	 * The endpoint column names are constants so the column list below reuses them.
	 */
	public static final String TO_ITEM_ID = "to_item_id";
	public static final String FROM_ITEM_ID = "from_item_id";
	
	/**
	 * from_item_id at 3 and to_item_id at 4 must stay paired with fromItem and toItem in both
	 * switches, or the endpoints swap with no error.
	 */
	static final String[] fields = new String[] {"type_id", "status_id", "weight", FROM_ITEM_ID, TO_ITEM_ID, "id"};
	static final int[] types = new int[] {Types.BIGINT, Types.BIGINT, Types.INTEGER, Types.BIGINT, Types.BIGINT, Types.BIGINT};
	
    private Long id;
    
    /**
     * Item ID from which this relationship originates
     */
    private Long fromItem;
    
    /**
     * Item ID to which this relationship points
     */
    private Long toItem;
	

    @Override
	public String getTableName() {
		return "relationship";
	}

	@Override
	public Object getProperty(int index) {
		
		// An index outside 0 to 5 falls through to the null below.
		switch (index) {
		case 0: return typeId;
		case 1: return statusId;
		case 2: return weight;
		case 3: return fromItem;
		case 4: return toItem;
		case 5: return id;
	}
		
		return null;
	}



	@Override
	public void setProperty(int index, Object value) {
		
		// Column 2 must arrive as an Integer and every other column as a Long, or the cast throws
		// ClassCastException; an unknown index is ignored.
		switch (index) {
		case 0: typeId = (Long) value; break;
		case 1: statusId = (Long) value; break;
		case 2: weight = (Integer) value; break;
		case 3: fromItem = (Long) value; break;
		case 4: toItem = (Long) value; break;		
		case 5: id = (Long) value; break;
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
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipEntity#getId()
	 */
	@Override
    public Long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipEntity#setId(java.lang.Long)
	 */
	@Override
    public void setId(Long id) {
        this.id = id;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipEntity#getFromItem()
	 */
    @Override
	public Long getFromItem() {
        return fromItem;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipEntity#setFromItem(java.lang.Long)
	 */
    @Override
	public void setFromItem(Long fromItem) {
        this.fromItem = fromItem;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipEntity#getToItem()
	 */
    @Override
	public Long getToItem() {
        return toItem;
    }

    /* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipEntity#setToItem(java.lang.Long)
	 */
    @Override
	public void setToItem(Long toItem) {
        this.toItem = toItem;
    }

	@Override
	public String toString() {
		return "Relationship [id=" + id + ", fromItem=" + fromItem + ", toItem=" + toItem + ", typeId=" + typeId
				+ ", statusId=" + statusId + ", weight=" + weight + "]";
	}
	
}
