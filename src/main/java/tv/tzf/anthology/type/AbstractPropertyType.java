/*
 * Holds the schema of one property type as mutable fields with getters and setters, shared by item
 * and relationship property types. The id comes in through Identifiable. All fields are boxed or
 * references, so apart from the three initialised numbers every one reads null until a setter
 * runs. The setters take null as well, so a caller can put null back into maxNumber, minNumber or
 * weight even though the initialisers avoid it.
 */
package tv.tzf.anthology.type;

import tv.tz.catalog.content.model.TagClassEnum;
import tv.tzf.anthology.model.Identifiable;

/**
 * Schema shared by item and relationship property types. Weight and the min/max numbers start
 * non-null (0, 0 and 1), because AbstractInfoField unboxes them.
 */
public abstract class AbstractPropertyType implements Identifiable {

  protected Long id;

  protected String name;

  protected String abbreviation;

  protected Boolean viewable;

  /**
   * Starts at 1 and minNumber at 0, so a new property type reads as the range 0 to 1 before any
   * setter runs.
   */
  protected Integer maxNumber = 1;

  protected Integer minNumber = 0;

  protected Boolean readOnly;

  protected String defaultValue;

  /**
   * Held as PropertyTypeEnum, so only the constants of that enum, or null, can be stored.
   */
  protected PropertyTypeEnum type;

  protected String description;

  protected Boolean loadRequired;

  /**
   * Kept as one String; this class neither splits nor checks it.
   */
  protected String valuesSet;

  /**
   * Starts at 0 rather than null, like the two numbers above it.
   */
  protected Integer weight = 0;

  protected TagClassEnum tagClass;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAbbreviation() {
    return abbreviation;
  }

  public void setAbbreviation(String abbreviation) {
    this.abbreviation = abbreviation;
  }

  public Boolean getViewable() {
    return viewable;
  }

  public void setViewable(Boolean viewable) {
    this.viewable = viewable;
  }

  public Integer getMaxNumber() {
    return maxNumber;
  }

  public void setMaxNumber(Integer maxNumber) {
    this.maxNumber = maxNumber;
  }

  public Integer getMinNumber() {
    return minNumber;
  }

  public void setMinNumber(Integer minNumber) {
    this.minNumber = minNumber;
  }

  public Boolean getReadOnly() {
    return readOnly;
  }

  public void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public PropertyTypeEnum getType() {
    return type;
  }

  public void setType(PropertyTypeEnum type) {
    this.type = type;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Boolean getLoadRequired() {
    return loadRequired;
  }

  public void setLoadRequired(Boolean loadRequired) {
    this.loadRequired = loadRequired;
  }

  public String getValuesSet() {
    return valuesSet;
  }

  public void setValuesSet(String valuesSet) {
    this.valuesSet = valuesSet;
  }

  public Integer getWeight() {
    return weight;
  }

  /**
   * No check is made here, so null goes back in unchanged and getWeight then returns null.
   */
  public void setWeight(Integer weight) {
    this.weight = weight;
  }

  public TagClassEnum getTagClass() {
    return tagClass;
  }

  public void setTagClass(TagClassEnum tagClass) {
    this.tagClass = tagClass;
  }
}
