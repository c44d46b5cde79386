/*
 * Describes a field for the user interface: id, kind, name, allowed values, texts per locale, and
 * a property type that supplies the weight, the number limits and filterability. The locale texts
 * sit in an array indexed by LocaleId, with the default slot serving as the plain value. Sorting
 * uses the property type's weight, heaviest first.
 */
package tv.tz.catalog.content.filter;

import java.util.List;

import tv.tz.catalog.LocaleId;

/**
 * content for user interface without filter id
 */
public class AbstractInfoField implements Comparable<AbstractInfoField>{

    private Long id;
    private TypesEnum type;
    private String nameField;
    private List<String> valueSet;
    /**
     * One slot per LocaleId constant, each null until set.
     */
    protected String[] locales = new String[LocaleId.values().length];
    private AbstractTypeInterface propertyType;
    private boolean system;

    public AbstractInfoField() {
    }

    public AbstractInfoField(Long id, TypesEnum type, String nameField, AbstractTypeInterface propertyType) {
        this.id = id;
        this.type = type;
        this.nameField = nameField;
        this.propertyType = propertyType;
    }

    /**
     * Copies by reference, so this field then shares the source's locales array and value list,
     * and edits through either show in both; the system flag is not copied.
     */
    public void set(AbstractInfoField field) {
        id = field.getId();
        type = field.getType();
        nameField = field.getNameField();
        valueSet = field.getValueSet();
        propertyType = field.getPropertyType();
        locales = field.getLocales();
    }

    /**
     * Writes only the default-locale slot; other locales stay untouched.
     */
    public void setValue(String value) {
        locales[LocaleId.DEFAULT_LOCALE] = value;
    }

    public String getValue() {
        return locales[LocaleId.DEFAULT_LOCALE];
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TypesEnum getType() {
        return type;
    }

    public void setType(TypesEnum type) {
        this.type = type;
    }

    public String getNameField() {
        return nameField;
    }

    public void setNameField(String nameField) {
        this.nameField = nameField;
    }

    public List<String> getValueSet() {
        return valueSet;
    }

    public void setValueSet(List<String> valueSet) {
        this.valueSet = valueSet;
    }

    public String[] getLocales() {
        return locales;
    }

    public void setLocales(String[] locales) {
        this.locales = locales;
    }

    public AbstractTypeInterface getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(AbstractTypeInterface propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * Delegates to propertyType, which must be set first; a null property type, or a null Integer
     * from it, throws NullPointerException.
     */
    public int getWeight() {
        return propertyType.getWeight();
    }

    public int getMinNumber() {
        return propertyType.getMinNumber();
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public int getMaxNumber() {
        return propertyType.getMaxNumber();
    }

    public boolean isFiltrable() {
        return propertyType.getTagClass().isFilterable();
    }

    public void setContentType(int ordinal) {
    }

    /**
     * Subtracting this weight from the other's orders by descending weight; if this has weight 5
     * and the other 2, then 2 - 5 = -3, so this sorts first.
     */
    @Override
    public int compareTo(AbstractInfoField o) {
        return o.getWeight() - getWeight();
    }

    @Override
    public String toString() {
        return "AbstractInfoField [id=" + id + ", type=" + type
                + ", nameField=" + nameField + "]";
    }
}
