/*
 * Holds one relationship type constraint: ids, a min and max number, a weight and a tag class.
 * Every constructor chains into the no-argument one, so each new instance starts with weight 0 and
 * min and max 1 before arguments override them. The id is set only through setId.
 */
package tv.tzf.anthology.dto.type;

import tv.tz.catalog.content.model.TagClassEnum;

public class DtoRelationshipTypeConstraint {
    private Long id;
    private Long rtsId;
    private Long relationshipTypeId;
    private Integer minNumber;
    private Integer maxNumber;
    private Integer weight;
    private TagClassEnum tagClass;

    public DtoRelationshipTypeConstraint() {
        weight = 0;
        minNumber = 1;
        maxNumber = 1;
    }

    /**
     * contentTypeOrdinal is stored as rtsId. For example, (5L, 7L, tag) gives rtsId 5,
     * relationshipTypeId 7, min 1, max 1, weight 0 and id null.
     */
    public DtoRelationshipTypeConstraint(Long contentTypeOrdinal, 
    		Long relationshipTypeId, TagClassEnum tagClass) {
        this();
        this.rtsId = contentTypeOrdinal;
        this.relationshipTypeId = relationshipTypeId;
        this.tagClass = tagClass;
    }

    /**
     * Overrides the min and max defaults. Both are Integer, so a null passes through and replaces
     * the 1.
     */
    public DtoRelationshipTypeConstraint(Long contentTypeOrdinal, Long relationshipTypeId,
                                         Integer minNumber, Integer maxNumber, TagClassEnum tagClass) {
        this(contentTypeOrdinal, relationshipTypeId, tagClass);
        this.minNumber = minNumber;
        this.maxNumber = maxNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Starts at 0, but setWeight accepts null.
     */
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getMinNumber() {
        return minNumber;
    }

    public void setMinNumber(Integer minNumber) {
        this.minNumber = minNumber;
    }

    public Integer getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(Integer maxNumber) {
        this.maxNumber = maxNumber;
    }


    public Long getRtsId() {
        return rtsId;
    }

    public void setRtsId(Long rtsId) {
        this.rtsId = rtsId;
    }

    public TagClassEnum getTagClass() {
        return tagClass;
    }

    public void setTagClass(TagClassEnum tagClass) {
        this.tagClass = tagClass;
    }

    public Long getRelationshipTypeId() {
        return relationshipTypeId;
    }

    public void setRelationshipTypeId(Long relationshipTypeId) {
        this.relationshipTypeId = relationshipTypeId;
    }
}
