/*
 * Maps one relationship_property row, tying a property to its relationship through
 * relationship_id, which the generic getDataId and setDataId expose. Columns are read and written
 * by position like the other entities. The two constructors differ only in the int passed to the
 * parent constructor, which is 0 by default.
 */
package tv.tz.client.anthology.data;

import java.sql.Types;

import tv.tz.catalog.persistent.anthology.data.IRelationshipEntity;
import tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class RelationshipPropertyEntity extends AbstractPropertyEntity<IRelationshipEntity> implements IRelationshipPropertyEntity, AbstractEntity {
	
	private static final String RELATIONSHIP_ID = "relationship_id";
	
	/**
	 * index is double-quoted because INDEX is an SQL reserved word; position i matches case i of
	 * both switches and types[i].
	 */
	static final String[] fields = new String[] {RELATIONSHIP_ID, "type_id", "\"index\"",  "id"};
	static final int[] types = new int[] {Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT};
	
	private Long id;
	private Long relationshipId;

   
    public RelationshipPropertyEntity() {
        super(0);
    }
    
    public RelationshipPropertyEntity(int index) {
	    super(index);
    }

	@Override
	public String getTableName() {
		return "relationship_property";
	}

	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case 0: return relationshipId;
		case 1: return typeId;
		// this.index is the inherited field; the bare name is the switch parameter, so dropping
		// "this." would return the column position.
		case 2: return this.index;
		case 3: return id;
		}
		
		return null;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		case 0: relationshipId = (Long) value; break;
		case 1: typeId = (Long) value; break;
		// The value for column 2 must be an Integer at runtime, or the cast throws
		// ClassCastException.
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
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyEntity#getId()
	 */
	@Override
    public Long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see tv.tz.catalog.persistent.anthology.data.IRelationshipPropertyEntity#setId(java.lang.Long)
	 */
	@Override
    public void setId(Long id) {
        this.id = id;
    }

	@Override
	public Long getDataId() {
		return relationshipId;
	}

	@Override
 	public void setDataId(Long id) {
 		this.relationshipId = id;
 	}
	
}
