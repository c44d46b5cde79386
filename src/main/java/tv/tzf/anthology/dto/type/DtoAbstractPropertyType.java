/*
 * Serializable holder of a property type's fields, all protected and nullable; only the numeric
 * limits, weight and tag class can be set here and nothing is read here, so the other fields are
 * reached from subclasses or the package.
 */
package tv.tzf.anthology.dto.type;

import java.io.Serializable;

import tv.tz.catalog.content.model.TagClassEnum;
import tv.tzf.anthology.type.PropertyTypeEnum;

/**
 * Wire form of a property type, with the same fields as AbstractPropertyType.
 */
public abstract class DtoAbstractPropertyType implements Serializable {

    protected Long id;

    protected String name;

    protected String abbreviation;

    protected Boolean viewable;

    protected Integer maxNumber;

    protected Integer minNumber;

    protected Boolean readOnly;

    protected String defaultValue;

    /**
     * The enum fields are serialized by constant name.
     */
    protected PropertyTypeEnum type;

    protected String description;

    protected Boolean loadRequired;

    protected String valuesSet;

    protected Integer weight;

    protected TagClassEnum tagClass;

    public void setMaxNumber(Integer maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setMinNumber(Integer minNumber) {
        this.minNumber = minNumber;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public void setTagClass(TagClassEnum tagClass) {
        this.tagClass = tagClass;
    }
}
