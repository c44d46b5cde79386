/*
 * A group of relationship types with an id, a name, an abbreviation and a description. Unlike
 * ItemPropertyTypeGroup it carries no content type and no member list, so membership is not kept
 * on this object.
 */
package tv.tzf.anthology.type;

/**
 * Group of relationship types of an item type.
 */
public class ItemRelationshipTypeGroup {

  private Long id;

  private String name;

  private String abbreviation;

  private String description;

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
}
