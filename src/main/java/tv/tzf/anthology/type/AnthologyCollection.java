/*
 * A named group of item types carrying an id, names, a description and a memory flag, each stored
 * and returned as given.
 */
package tv.tzf.anthology.type;

/**
 * Named group of item types.
 */
public class AnthologyCollection {

  private Long id;

  private String name;

  private String abbreviation;

  private String description;

  /**
   * Primitive, unlike the boxed flag in AbstractType, so a collection that is never set reads
   * false, never null.
   */
  private boolean memoryEnabled;

  public Long getId() {
    return id;
  }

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

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isMemoryEnabled() {
    return memoryEnabled;
  }

  public void setMemoryEnabled(boolean memoryEnabled) {
    this.memoryEnabled = memoryEnabled;
  }
}
