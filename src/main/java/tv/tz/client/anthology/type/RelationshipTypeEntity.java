/*
 * Maps one row of the relationship_type table to an entity by column position. The fields and
 * types arrays list 13 columns, and getProperty and setProperty use the same index for each one,
 * so a JDBC layer built on AbstractEntity can fill a row through setProperty and read one through
 * getProperty. The two item-type columns come in as Long ids. The id setters turn each id into a
 * placeholder ItemTypeEntity that holds only that id, and getProperty hands those objects back.
 * isSymetric then compares the ids of the two item types.
 */
package tv.tz.client.anthology.type;

import java.sql.Types;
import java.util.List;

import tv.tz.catalog.persistent.anthology.type.IItemRelationshipTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IVisualStyleEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class RelationshipTypeEntity extends AbstractTypeEntity implements IRelationshipTypeEntity, AbstractEntity
{
    /**
     * Column names for callers; five of these also appear in fields, but ONLY_ONE_PER_ITEM does
     * not.
     */
    public static final String FROM_ITEM_TYPE_ID = "from_item_type_id";
    public static final String TO_ITEM_TYPE_ID = "to_item_type_id";
    public static final String NAME_FROM = "name_from";
    public static final String NAME_TO = "name_to";
    public static final String ONLY_ONE_PER_ITEM = "only_one_per_item";
    public static final String VIEWABLE = "viewable";

    /**
     * The index in this array is the column number used by getProperty and setProperty, and types
     * holds the SQL type at the same index; for example, index 10 is from_item_type_id as BIGINT.
     * A new column means changing both arrays and both switches together.
     */
    static final String[] fields = new String[] {"name", "abbreviation", "description", "memory_enabled", "name_to", "name_to_short", "name_from", "name_from_short", "viewable", "editable", "from_item_type_id", "to_item_type_id", "id"};
    static final int[] types = new int[] {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BOOLEAN, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BOOLEAN, Types.BOOLEAN, Types.BIGINT, Types.BIGINT, Types.BIGINT};
    protected Long id;
    private String nameTo;
    private String nameToShort;
    private String nameFrom;
    private String nameFromShort;
    private Boolean viewable;
    private Boolean editable;
    private List<IItemRelationshipTypeGroupEntity> relationshipTypeGroups;
    private List<IRelationshipPropertyTypeEntity> relationshipPropertyTypes;
    
    private IItemTypeEntity fromItemType;
    private IItemTypeEntity toItemType;
    private Long fromItemTypeId;
    private Long toItemTypeId;

    public RelationshipTypeEntity()
    {
    }

    public String getTableName()
    {
        return "relationship_type";
    }

	/**
	 * The first four cases read name, abbreviation, description and memoryEnabled, which are
	 * fields of the superclass; any number outside 0 to 12 gives null.
	 */
	public Object getProperty(int columnNumber) {
		switch (columnNumber) {
		case 0:
			return name;
		case 1:
			return abbreviation;
		case 2:
			return description;
		case 3:
			return memoryEnabled;
		case 4:
			return nameTo;
        case 5:
            return nameToShort;
        case 6:
            return nameFrom;
        case 7:
            return nameFromShort;
		case 8:
			return viewable;
		case 9:
			return editable;
		// Columns 10 and 11 return the item type objects rather than the stored Long ids, so the
		// value is whatever entity was set or built from the id.
		case 10:
			return fromItemType;
		case 11:
			return toItemType;
		case 12:
			return id;
		}
		return null;
	}

    @Override
    public void setProperty(int columnNumber, Object value)
    {
        // Each case casts the value to the Java type matching types at the same index, so a value
        // of another class throws ClassCastException; unknown numbers are ignored.
        switch (columnNumber) {
            case 0:
            	name = (String) value;
                break;
            case 1:
            	abbreviation = (String) value;
                break;
            case 2:
            	description = (String) value;
                break;
            case 3:
            	memoryEnabled = (Boolean) value;
                break;
            case 4:
                nameTo = (String) value;
                break;
            case 5:
                nameToShort = (String) value;
                break;
            case 6:
                nameFrom = (String) value;
                break;
            case 7:
                nameFromShort = (String) value;
                break;
            case 8:
                viewable = (Boolean) value;
                break;
            case 9:
                editable = (Boolean) value;
                break;
            // The BIGINT ids go through the id setters so that a placeholder item type is built
            // when none is set yet.
            case 10:
                setFromItemTypeId((Long) value);
                break;
            case 11:
                setToItemTypeId((Long) value);
                break;
            case 12:
                id = (Long) value;
                break;
        }
    }

    public String[] getColumnNames()
    {
        return fields;
    }

    public int[] getColumnTypes()
    {
        return types;
    }
    
    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

    @Override
	public String getNameTo() {
		return nameTo;
	}

    @Override
	public void setNameTo(String nameTo) {
		this.nameTo = nameTo;
	}

    @Override
	public String getNameFrom() {
		return nameFrom;
	}

    @Override
	public void setNameFrom(String nameFrom) {
		this.nameFrom = nameFrom;
	}

    @Override
	public Boolean getViewable() {
		return viewable;
	}

    @Override
	public void setViewable(Boolean viewable) {
		this.viewable = viewable;
	}

    @Override
	public Boolean getEditable() {
		return editable;
	}

    @Override
	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	@Override
	public List<IItemRelationshipTypeGroupEntity> getRelationshipTypeGroups() {
		return relationshipTypeGroups;
	}

	@Override
	public void setRelationshipTypeGroups(List<IItemRelationshipTypeGroupEntity> relationshipTypeGroups) {
		this.relationshipTypeGroups = relationshipTypeGroups;
	}

	@Override
	public List<IRelationshipPropertyTypeEntity> getRelationshipPropertyTypes() {
		return relationshipPropertyTypes;
	}

	@Override
	public void setRelationshipPropertyTypes(
			List<IRelationshipPropertyTypeEntity> relationshipPropertyTypes) {
		this.relationshipPropertyTypes = relationshipPropertyTypes;
	}

	@Override
	public IItemTypeEntity getFromItemType() {
		return fromItemType;
	}

	@Override
	public void setFromItemType(IItemTypeEntity fromItemType) {
		this.fromItemType = fromItemType;
	}

	@Override 
	public IItemTypeEntity getToItemType() {
		return toItemType;
	}

	@Override
	public void setToItemType(IItemTypeEntity toItemType) {
		this.toItemType = toItemType;
	}

    public Long getFromItemTypeId() {
        return fromItemTypeId;
    }

    /**
     * Stores the id and builds an ItemTypeEntity carrying just this id, but only when no from item
     * type is set. An entity that is already set is kept, so its id may then differ from
     * fromItemTypeId.
     */
    public void setFromItemTypeId(Long fromItemTypeId) {
        this.fromItemTypeId = fromItemTypeId;
        if (this.fromItemType == null)
        {
            this.fromItemType = new ItemTypeEntity();
            this.fromItemType.setId(fromItemTypeId);    
        }
    }

    public Long getToItemTypeId() {
        return toItemTypeId;
    }

    /**
     * Works like setFromItemTypeId for the target side: a placeholder is built only while
     * toItemType is null.
     */
    public void setToItemTypeId(Long toItemTypeId) {
        this.toItemTypeId = toItemTypeId;
        if (this.toItemType == null)
        {
            this.toItemType = new ItemTypeEntity();
            this.toItemType.setId(toItemTypeId);   
        }
    }

    public String getNameToShort() {
        return nameToShort;
    }

    public void setNameToShort(String nameToShort) {
        this.nameToShort = nameToShort;
    }

    public String getNameFromShort() {
        return nameFromShort;
    }

    public void setNameFromShort(String nameFromShort) {
        this.nameFromShort = nameFromShort;
    }

    /**
     * Returns the name, which is null until it is set.
     */
    @Override
    public String toString() {
        return name;
    }  
    
    /**
     * True when both ends share an item type id, e.g. from id 7 and to id 7. fromItemType, its id
     * and toItemType must be non-null, as left by setProperty or the setters, or a
     * NullPointerException follows.
     */
    public boolean isSymetric()
    {
        return  fromItemType.getId().equals(toItemType.getId());
    }

    /**
     * Visual styles are not kept by this entity: the getter returns null and the setter discards
     * its argument.
     */
    @Override
    public List<IVisualStyleEntity> getVisualStyles() {
        return null;
    }

    @Override
    public void setVisualStyles(List<IVisualStyleEntity> visualStyles) {
       
        
    }

}
