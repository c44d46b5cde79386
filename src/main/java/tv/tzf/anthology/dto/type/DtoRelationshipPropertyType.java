/*
 * Describes a relationship property type on DtoAbstractPropertyType, with the same constructor set
 * as DtoItemPropertyType. toString returns the name as is.
 */
package tv.tzf.anthology.dto.type;

import tv.tz.catalog.content.model.TagClassEnum;
import tv.tzf.anthology.type.PropertyTypeEnum;

public class DtoRelationshipPropertyType extends DtoAbstractPropertyType {


    public DtoRelationshipPropertyType() {
        super();
    }


    /**
     * Defaults to viewable, not read-only and not load-required. Min and max are both 1, weight is
     * 0, and the tag class is the one given.
     */
    public DtoRelationshipPropertyType(String name, PropertyTypeEnum type, TagClassEnum tagClass) {
        this.name = name;
        this.type = type;
        this.viewable = true;
        this.readOnly = false;
        this.loadRequired = false;
        this.setMinNumber(1);
        this.setMaxNumber(1);
        this.setWeight(0);
        this.setTagClass(tagClass);
    }



    /**
     * Leaves min, max, weight and tag class at the parent's values.
     */
    public DtoRelationshipPropertyType(String name, PropertyTypeEnum type, Boolean viewable, Boolean readOnly) {
        this.name = name;
        this.type = type;
        this.viewable = viewable;
        this.readOnly = readOnly;
        this.loadRequired = false;
    }


    /**
     * Chains to the four-argument form with viewable true and readOnly false, then adds the id and
     * default value. The five-argument form below also stores constraints as valuesSet.
     */
    public DtoRelationshipPropertyType(Long id, String name, PropertyTypeEnum type, String defaultValue) {
        this(name, type, true, false);
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public DtoRelationshipPropertyType(Long id, String name, PropertyTypeEnum type, String defaultValue, String constraints) {
        this(id, name, type, defaultValue);
        this.valuesSet = constraints;
    }

    @Override
    public String toString() {
        return name;
    }
}
