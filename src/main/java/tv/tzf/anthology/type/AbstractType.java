/*
 * Keeps the name, abbreviation, description and memory flag shared by item and relationship types.
 * Id and visual styles stay abstract so that each subclass supplies the storage for them.
 */
package tv.tzf.anthology.type;

import java.util.List;

import tv.tzf.anthology.model.Identifiable;

/**
 * Base of item and relationship types: names, description and the memory-enabled flag. Id and
 * visual styles are kept by each subclass.
 */
public abstract class AbstractType implements Identifiable {

  protected String name;

  protected String abbreviation;

  protected String description;

  /**
   * Boxed, so it stays null until set.
   */
  protected Boolean memoryEnabled;

  @Override
  public abstract Long getId();

  @Override
  public abstract void setId(Long id);

  public abstract List<VisualStyle> getVisualStyles();

  public abstract void setVisualStyles(List<VisualStyle> visualStyles);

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

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Returns the boxed value, so a caller that unboxes it to boolean gets a NullPointerException
   * while the flag is unset.
   */
  public Boolean isMemoryEnabled() {
    return memoryEnabled;
  }

  public void setMemoryEnabled(Boolean memoryEnabled) {
    this.memoryEnabled = memoryEnabled;
  }
}
