/*
 * A JDBC-mapped relationship type constraint row, holding an rts id, a relationship type, minimum
 * and maximum counts, a weight and a tag class. The base JDBC layer reads and writes the row by
 * position, using the column arrays and the getProperty and setProperty switches. The relationship
 * type is kept both as a raw id, which is what gets persisted, and as an object, which is created
 * lazily as an id-only stub. A new instance starts with minimum 1, maximum 1 and weight 0.
 */
package tv.tz.client.anthology.type;

import tv.tz.catalog.content.filter.AbstractTypeInterface;
import tv.tz.catalog.content.model.TagClassEnum;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeConstraintEntity;
import tv.tz.catalog.persistent.anthology.type.IRelationshipTypeEntity;
import tv.tz.client.jdbc.AbstractEntity;

public class RelationshipTypeConstraintEntity implements AbstractTypeInterface, IRelationshipTypeConstraintEntity, AbstractEntity {

    private static final String MIN_NUMBER = "min_number";
    private static final String MAX_NUMBER = "max_number";
    private static final String WEIGHT = "weight";
    private static final String RTS_ID = "rts_id";
    private static final String TAG_CLASS_EXT = "tag_class";


    /**
     * The column names and type codes are parallel arrays, and their positions match the cases in
     * getProperty and setProperty.
     */
    static final String[] fields = {RTS_ID, "relationship_type_id", MIN_NUMBER, MAX_NUMBER, WEIGHT, TAG_CLASS_EXT, "id"};
    static final int[] types = {-5, -5, 4, 4, 4, 4, -5};

    private Long id;
    private Long rtsId;
    private Long relationshipTypeId;
    private IRelationshipTypeEntity iRelationshipTypeEntity;
    private Integer minNumber;
    private Integer maxNumber;
    private Integer weight = 0;

    private TagClassEnum tagClass;



    /**
     * Minimum and maximum both start at 1, so a new constraint that is not changed allows exactly
     * one.
     */
    public RelationshipTypeConstraintEntity()
    {
        this.minNumber = 1;
        this.maxNumber = 1;
    }

    @Override
    public String getTableName() {
        return "relationship_type_constraint";
    }

    @Override
    public Object getProperty(int index) {
        switch(index)
        {
            case 0:
                return rtsId;
            case 1:
                return relationshipTypeId;
            case 2:
                return minNumber;
            case 3:
                return maxNumber;
            case 4:
                return weight;
            case 5:
                // tagClass has no default, so it must be set before the row is written or
                // ordinal() is called on null.
                return tagClass.ordinal();
            case 6:
                return id;
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index)
        {
            case 0:
                this.rtsId = (Long)value;
                break;
            case 1:
                // This goes through the setter so that loading a row also creates the relationship
                // type stub when none exists yet.
                this.setRelationshipTypeId((Long)value);
                break;
            case 2:
                this.minNumber = (Integer)value;
                break;
            case 3:
                this.maxNumber = (Integer)value;
                break;
            case 4:
                this.weight = (Integer)value;
                break;
            case 5:
                // The stored ordinal indexes into TagClassEnum.values(), so the enum order must
                // stay stable. An out-of-range value throws ArrayIndexOutOfBoundsException.
                this.tagClass = TagClassEnum.values()[(Integer)value];
                break;
            case 6:
                this.id = (Long)value;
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
    public IRelationshipTypeEntity getRelationshipType() {
        return iRelationshipTypeEntity;
    }

    /**
     * This changes only the object. relationshipTypeId, which getProperty(1) persists, is not
     * updated.
     */
    @Override
    public void setRelationshipType(IRelationshipTypeEntity relationshipType) {
        this.iRelationshipTypeEntity = relationshipType;
    }

    public Long getRelationshipTypeId() {
        return relationshipTypeId;
    }

    /**
     * The stub is created only when no relationship type object exists yet, so later calls change
     * only the id field. For example, setting 5 and then 8 leaves getRelationshipType() returning
     * id 5 while relationshipTypeId is 8.
     */
    public void setRelationshipTypeId(Long relationshipTypeId) {
        this.relationshipTypeId = relationshipTypeId;
        if (this.iRelationshipTypeEntity == null)
        {
            this.iRelationshipTypeEntity = new RelationshipTypeEntity();
            this.iRelationshipTypeEntity.setId(relationshipTypeId);
        }
    }


    @Override
    public Integer getWeight() {
        return weight;
    }

    @Override
    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @Override
    public Integer getMinNumber() {
        return minNumber;
    }

    @Override
    public void setMinNumber(Integer minNumber) {
        this.minNumber = minNumber;
    }

    @Override
    public Integer getMaxNumber() {
        return maxNumber;
    }

    @Override
    public void setMaxNumber(Integer maxNumber) {
        this.maxNumber = maxNumber;
    }

    @Override
    public Long getRtsId() {
        return rtsId;
    }

    @Override
    public void setRtsId(Long rtsId) {
        this.rtsId = rtsId;
    }

    @Override
    public TagClassEnum getTagClass() {
        return tagClass;
    }

    @Override
    public void setTagClass(TagClassEnum tagClass) {
        this.tagClass = tagClass;
    }

}
