/*
 * A JDBC-mapped relationship property type row. Most of its attributes are inherited from
 * AbstractPropertyTypeEntity, and this class adds the id and the owning relationship type. The
 * base JDBC layer moves values in and out by position, using the column arrays and the two
 * property switches. The two enum columns are stored as ordinals. The owning relationship type is
 * persisted by its id and read back as a stub that holds only that id.
 */
package tv.tz.client.anthology.type;

import tv.tz.catalog.content.model.TagClassEnum;
import tv.tz.catalog.persistent.anthology.type.IRelationshipPropertyTypeEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeEntity;
import tv.tz.client.jdbc.AbstractEntity;
import tv.tzf.anthology.type.PropertyTypeEnum;

public class RelationshipPropertyTypeEntity extends AbstractPropertyTypeEntity implements IRelationshipPropertyTypeEntity, AbstractEntity {

    public static final String RELATIONSHIP_TYPE_ID = "relationship_type_id";

    /**
     * The 15 column names and type codes are parallel to the cases in getProperty and setProperty.
     * The column name DEFAULT_VALUE is upper case in this table.
     */
    static final String[] fields = {"name", "abbreviation", "viewable", "max_number", "min_number", "read_only", "DEFAULT_VALUE", "type", "description", "load_required", "values_set", "weight", "tag_class", RELATIONSHIP_TYPE_ID, "id"};
    static final int[] types = { 12, 12, 16, 4, 4, 16, 12, 4, 12, 16, 12, 4, 4, -5, -5 };

    protected Long id;
    private IRelationshipTypeEntity relationshipType;

    public RelationshipPropertyTypeEntity()
    {

    }

    /**
     * This sets only name, type, viewable and readOnly. Every other attribute keeps the default
     * from the superclass.
     */
    public RelationshipPropertyTypeEntity(String name, PropertyTypeEnum type, Boolean viewable, Boolean readOnly, Boolean calculableSchemaId) {
        this.name = name;
        this.viewable = viewable;
        this.readOnly = readOnly;
        this.type = type;
    }

    public RelationshipPropertyTypeEntity(Long id, String name, PropertyTypeEnum type, Boolean viewable, Boolean readOnly, Boolean calculableSchemaId, String defaultValue) {
        this(name, type, viewable, readOnly, calculableSchemaId);
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /**
     * The constraints argument is stored in valuesSet, which is the values_set column.
     */
    public RelationshipPropertyTypeEntity(Long id, String name, PropertyTypeEnum type, Boolean viewable, Boolean readOnly, Boolean calculableSchemaId, String defaultValue, String constraints) {
        this(id, name, type, viewable, readOnly, calculableSchemaId, defaultValue);
        this.valuesSet = constraints;
    }

    @Override
    public String getTableName() {
        return "relationship_property_type";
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
    public Object getProperty(int index) {
        switch(index)
        {
            case 0:
                return this.name;
            case 1:
                return this.abbreviation;
            case 2:
                return viewable;
            case 3:
                return maxNumber;
            case 4:
                return minNumber;
            case 5:
                return readOnly;
            case 6:
                return defaultValue;
            case 7:
                // The enum is stored as its ordinal, and a null type is stored as null. Reordering
                // the constants of PropertyTypeEnum would change what stored rows mean.
                return type == null ? null : type.ordinal();
            case 8:
                return description;
            case 9:
                return loadRequired;
            case 10:
                return valuesSet;
            case 11:
                return weight;
            case 12:
                // tagClass must be non-null when the row is written, because ordinal() is called
                // on it directly.
                return tagClass.ordinal();
            case 13:
                // relationshipType must be set before the row is written, because its id is read
                // without a null check.
                return relationshipType.getId();
            case 14:
                return id;
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch(index)
        {
            case 0:
                this.name = (String)value;
                break;
            case 1:
                this.abbreviation = (String)value;
                break;
            case 2:
                this.viewable = (Boolean)value;
                break;
            case 3:
                this.maxNumber = (Integer)value;
                break;
            case 4:
                this.minNumber = (Integer)value;
                break;
            case 5:
                this.readOnly = (Boolean)value;
                break;
            case 6:
                this.defaultValue = (String) value;
                break;
            case 7:
                // The stored ordinal is used as an index into values(). For example, 2 becomes the
                // third constant. A value outside the range throws ArrayIndexOutOfBoundsException,
                // and a null value fails on unboxing.
                this.type = PropertyTypeEnum.values()[(Integer)value];
                break;
            case 8:
                this.description = (String)value;
                break;
            case 9:
                this.loadRequired = (Boolean)value;
                break;
            case 10:
                this.valuesSet = (String)value;
                break;
            case 11:
                this.weight = (Integer)value;
                break;
            case 12:
                // This decodes tagClass the same way as type, so the same range and null rules
                // apply.
                this.tagClass = TagClassEnum.values()[(Integer)value];
                break;
            case 13:
                // Each load replaces relationshipType with a new stub that has only this id set.
                // The related type's other fields are not loaded.
                this.relationshipType = new RelationshipTypeEntity();
                this.relationshipType.setId((Long)value);
                break;
            case 14:
                this.id = (Long)value;
                break;
        }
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
    public String toString()
    {
        // Returns the name as it is, so an entity with no name set returns null.
        return this.name;
    }

    @Override
    public IRelationshipTypeEntity getRelationshipType() {
        return relationshipType;
    }

    @Override
    public void setRelationshipType(IRelationshipTypeEntity relationshipType) {
        this.relationshipType = relationshipType;
    }
}
