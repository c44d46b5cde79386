/*
 * A JDBC-mapped item type row that also holds the associated lists filled by ItemTypeDaoImpl. The
 * base JDBC layer reads and writes the row by position: getColumnNames, getColumnTypes,
 * getProperty and setProperty all use the same index order. Name, abbreviation, description and
 * memoryEnabled are not declared in this class and come from AbstractTypeEntity. The primary
 * relationship type is held both as a raw id, which is what gets persisted, and as an object,
 * which is rebuilt as an id-only stub whenever a non-null id is set.
 */
package tv.tz.client.anthology.type;

import java.util.List;

import tv.tz.catalog.persistent.anthology.type.IAnthologyCollectionEntity;
import tv.tz.catalog.persistent.anthology.type.IItemPropertyTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemRelationshipTypeGroupEntity;
import tv.tz.catalog.persistent.anthology.type.IItemTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IVisualStyleEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class ItemTypeEntity extends AbstractTypeEntity implements IItemTypeEntity, AbstractEntity {


    public static final String ITEM_TYPE_ID = "item_type_id";
    public static final String PRIMARY_RELATIONSHIP_TYPE_ID = "primary_relationship_type_id";
    public static final String VIRTUAL = "virtual";

    /**
     * fields and types are parallel arrays. Entry i in each matches case i in getProperty and
     * setProperty, so a column can only be added or moved if all four are changed in the same
     * order.
     */
    static final String[] fields = new String[]{PRIMARY_RELATIONSHIP_TYPE_ID, VIRTUAL, "display_template", "name", "abbreviation", "description", "memory_enabled", "id"};
    static final int[] types = new int[]{-5, 16, 12, 12, 12, 12, 16, -5};

    protected Long id;
    private Long primaryRelationshipTypeId;
    private Boolean virtual;
    protected String displayTemplate;

    /**
     * These four lists stay null until they are set. ItemTypeDaoImpl.findAll fills them with stubs
     * that have only their ids set.
     */
    private List<IItemRelationshipTypeGroupEntity> relationshipTypeGroups;
    private List<IItemPropertyTypeGroupEntity> itemPropertyTypeGroups;
    private List<IAnthologyCollectionEntity> collections;
    private List<IVisualStyleEntity> visualStyles;
    private IRelationshipTypeEntity primaryRelationshipType;

    @Override
    public String getTableName() {
        return "item_type";
    }


    @Override
    public Object getProperty(int index) {
        // Index 0 goes through the getter and returns the raw id, not the related object. An index
        // outside 0 to 7 returns null.
        switch (index) {
            case 0: return getPrimaryRelationshipTypeId();
            case 1: return virtual;
            case 2: return displayTemplate;
            case 3: return name;
            case 4: return abbreviation;
            case 5: return description;
            case 6: return memoryEnabled;
            case 7: return id;
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Each cast must match the Java type of the column value, or a ClassCastException is
        // thrown. An index outside 0 to 7 is ignored without error.
        switch (index) {
            case 0:
                // This goes through the setter rather than assigning the field, so loading a row
                // also builds the primaryRelationshipType stub.
                setPrimaryRelationshipTypeId((Long) value);
                break;
            case 1:
                this.virtual = (Boolean)value;
                break;
            case 2:
                this.displayTemplate = (String)value;
                break;
            case 3:
                this.name = (String)value;
                break;
            case 4:
                this.abbreviation = (String)value;
                break;
            case 5:
                this.description = (String)value;
                break;
            case 6:
                this.memoryEnabled = (Boolean)value;
                break;
            case 7:
                id = (Long)value;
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
    public IRelationshipTypeEntity getPrimaryRelationshipType() {
        return primaryRelationshipType;
    }

    /**
     * This updates only the object. primaryRelationshipTypeId, which getProperty(0) writes to the
     * row, keeps its old value.
     */
    @Override
    public void setPrimaryRelationshipType(IRelationshipTypeEntity primaryRelationshipType) {
        this.primaryRelationshipType = primaryRelationshipType;
    }

    public Long getPrimaryRelationshipTypeId() {
        return primaryRelationshipTypeId;
    }

    /**
     * A non-null id replaces primaryRelationshipType with a new RelationshipTypeEntity that has
     * only that id set. A null id clears the id field but leaves the existing object in place.
     */
    public void setPrimaryRelationshipTypeId(Long primaryRelationshipTypeId) {
        this.primaryRelationshipTypeId = primaryRelationshipTypeId;
        if (primaryRelationshipTypeId != null)
        {
            primaryRelationshipType = new RelationshipTypeEntity();
            primaryRelationshipType.setId(primaryRelationshipTypeId);
        }
    }

    @Override
    public List<IAnthologyCollectionEntity> getCollections() {
        return collections;
    }

    @Override
    public void setCollections(List<IAnthologyCollectionEntity> collections) {
        this.collections = collections;
    }

    @Override
    public List<IItemPropertyTypeGroupEntity> getItemPropertyTypeGroups() {
        return itemPropertyTypeGroups;
    }

    @Override
    public void setItemPropertyTypeGroups(List<IItemPropertyTypeGroupEntity> itemPropertyTypeGroups) {
        this.itemPropertyTypeGroups = itemPropertyTypeGroups;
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
    public Boolean getVirtual() {
        return virtual;
    }


    @Override
    public void setVirtual(Boolean virtual) {
        this.virtual = virtual;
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
    public String getDisplayTemplate() {
        return displayTemplate;
    }

    @Override
    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    /**
     * Equality is decided by id alone, and both objects must be exactly this class. Two entities
     * whose ids are both null count as equal, for example two unsaved item types with different
     * names.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ItemTypeEntity other = (ItemTypeEntity) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
