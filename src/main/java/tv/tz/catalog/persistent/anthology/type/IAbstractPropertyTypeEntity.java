/*
 * Declares the definition shared by property types: naming, a PropertyTypeEnum kind, count bounds,
 * viewable, read-only and load-required flags, a default value, a weight and a tag class.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tz.catalog.content.model.TagClassEnum;
import tv.tzf.anthology.type.PropertyTypeEnum;

public interface IAbstractPropertyTypeEntity {
    public Long getId();

    public void setId(Long id);

    public String getName();

    public void setName(String name);

    public String getAbbreviation();

    public void setAbbreviation(String name);

    public Boolean getViewable();

    public void setViewable(Boolean viewable);

    /**
     * Maximum and minimum counts are nullable Integers, and this interface places no ordering
     * between them.
     */
    public Integer getMaxNumber();

    public void setMaxNumber(Integer maxNumber);

    public Integer getMinNumber();

    public void setMinNumber(Integer minNumber);

    public Boolean getReadOnly();

    public void setReadOnly(Boolean readOnly);

    public String getDefaultValue();

    public void setDefaultValue(String defaultValue);

    public PropertyTypeEnum getType();

    public void setType(PropertyTypeEnum type);

    public String getDescription();

    public void setDescription(String description);

    public Boolean getLoadRequired();

    public void setLoadRequired(Boolean loadRequired);

    public Integer getWeight();

    public void setWeight(Integer weight);

    public TagClassEnum getTagClass();

    public void setTagClass(TagClassEnum tagClass);

    /**
     * Enum values have only a getter here, while the values set is a single settable string; how
     * one maps to the other is left to implementations.
     */
    public String[] getEnumValues();

    public String getValuesSet();

    public void setValuesSet(String valuesSet);
}
