/*
 * Describes a constraint on a relationship type: a weight, minimum and maximum counts, a tag class
 * and an extra identifier read through getRtsId.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.content.model.TagClassEnum;

public interface IRelationshipTypeConstraintEntity {

    public Long getId();

    public void setId(Long id);

    public IRelationshipTypeEntity getRelationshipType();

    public void setRelationshipType(IRelationshipTypeEntity relationshipType);

    public Integer getWeight();

    public void setWeight(Integer weight);

    /**
     * Counts are nullable Integers, so a bound may be absent.
     */
    public Integer getMinNumber();

    public void setMinNumber(Integer minNumber);

    public Integer getMaxNumber();

    public void setMaxNumber(Integer maxNumber);

    public Long getRtsId();

    public void setRtsId(Long rtsId);

    public TagClassEnum getTagClass();

    public void setTagClass(TagClassEnum tagClass);
}
