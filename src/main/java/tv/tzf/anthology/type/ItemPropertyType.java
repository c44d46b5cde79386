/*
 * An item property type that adds a list of visual styles to the property fields it inherits.
 * Constructors assign the inherited name, type and flags directly. The two id-taking constructors
 * chain through the four-argument one, so those instances are always viewable, not read-only and
 * not load-required.
 */
package tv.tzf.anthology.type;

import java.util.List;

import tv.tz.catalog.content.filter.AbstractTypeInterface;
import tv.tz.catalog.content.model.TagClassEnum;

public class ItemPropertyType extends AbstractPropertyType implements AbstractTypeInterface {

  private List<VisualStyle> visualStyles;

  public ItemPropertyType() {
    super();
  }

  public ItemPropertyType(String name, PropertyTypeEnum type, TagClassEnum tagClass) {
    super();
    this.name = name;
    this.type = type;
    this.viewable = true;
    this.readOnly = false;
    this.loadRequired = false;
    // Only this constructor fixes min and max at 1 and weight at 0, alongside the tag class; the
    // others leave these at whatever the base class gives.
    setMinNumber(1);
    setMaxNumber(1);
    setWeight(0);
    setTagClass(tagClass);
  }

  public ItemPropertyType(String name, PropertyTypeEnum type, Boolean viewable, Boolean readOnly) {
    super();
    this.name = name;
    this.type = type;
    this.viewable = viewable;
    this.readOnly = readOnly;
    this.loadRequired = false;
  }

  public ItemPropertyType(Long id, String name, PropertyTypeEnum type, String defaultValue) {
    this(name, type, true, false);
    this.id = id;
    this.defaultValue = defaultValue;
  }

  public ItemPropertyType(Long id, String name, PropertyTypeEnum type, String defaultValue,
      String constraints) {
    this(id, name, type, defaultValue);
    // The constraints string is kept in the inherited valuesSet field.
    this.valuesSet = constraints;
  }

  @Override
  public String toString() {
    // Prints only the name, which is null after the no-argument constructor.
    return name;
  }

  /**
   * @return the visualStyles
   */
  public List<VisualStyle> getVisualStyles() {
    return visualStyles;
  }

  /**
   * @param visualStyles the visualStyles to set
   */
  public void setVisualStyles(List<VisualStyle> visualStyles) {
    this.visualStyles = visualStyles;
  }
}
