/*
 * An item type with its own id, an optional display template, a virtual flag, one primary
 * relationship type, and lists of visual styles, collections, property type groups and
 * relationship type groups. Identity rests on the id alone: equals compares runtime class and id
 * and ignores every other field, so two instances with null ids are equal.
 */
package tv.tzf.anthology.type;

import java.util.List;

public class ItemType extends AbstractType {

  /**
   * Declared here, and getId and setId override the base accessors to read and write this field.
   */
  protected Long id;

  private List<VisualStyle> visualStyles;

  private RelationshipType primaryRelationshipType;

  private List<AnthologyCollection> collections;

  private List<ItemPropertyTypeGroup> itemPropertyTypeGroups;

  private List<ItemRelationshipTypeGroup> relationshipTypeGroups;

  private Boolean virtual;

  protected String displayTemplate;

  /**
   * Leaves every field null, including virtual.
   */
  public ItemType() {}

  public ItemType(final Long id) {
    super();
    this.id = id;
  }

  public ItemType(String name, Boolean virtual) {
    super();
    // name and abbreviation are inherited fields.
    this.name = name;
    this.virtual = virtual;
  }

  public ItemType(String name, String abbreviation, Boolean virtual) {
    super();
    this.name = name;
    this.abbreviation = abbreviation;
    this.virtual = virtual;
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(final Long id) {
    this.id = id;
  }

  /**
   * @return the primaryRelationshipType
   */
  public RelationshipType getPrimaryRelationshipType() {
    return primaryRelationshipType;
  }

  /**
   * @param primaryRelationshipType the primaryRelationshipType to set
   */
  public void setPrimaryRelationshipType(RelationshipType primaryRelationshipType) {
    this.primaryRelationshipType = primaryRelationshipType;
  }

  /**
   * @return the collections
   */
  public List<AnthologyCollection> getCollections() {
    return collections;
  }

  /**
   * @param collections the collections to set
   */
  public void setCollections(List<AnthologyCollection> collections) {
    this.collections = collections;
  }

  /**
   * @return the itemPropertyTypeGroups
   */
  public List<ItemPropertyTypeGroup> getItemPropertyTypeGroups() {
    return itemPropertyTypeGroups;
  }

  /**
   * @param itemPropertyTypeGroups the itemPropertyTypeGroups to set
   */
  public void setItemPropertyTypeGroups(List<ItemPropertyTypeGroup> itemPropertyTypeGroups) {
    this.itemPropertyTypeGroups = itemPropertyTypeGroups;
  }

  /**
   * @return the relationshipTypeGroups
   */
  public List<ItemRelationshipTypeGroup> getRelationshipTypeGroups() {
    return relationshipTypeGroups;
  }

  /**
   * @param relationshipTypeGroups the relationshipTypeGroups to set
   */
  public void setRelationshipTypeGroups(List<ItemRelationshipTypeGroup> relationshipTypeGroups) {
    this.relationshipTypeGroups = relationshipTypeGroups;
  }

  /**
   * @return the virtual
   */
  public Boolean getVirtual() {
    return virtual;
  }

  /**
   * @param virtual the virtual to set
   */
  public void setVirtual(Boolean virtual) {
    this.virtual = virtual;
  }

  @Override
  public List<VisualStyle> getVisualStyles() {
    return visualStyles;
  }

  @Override
  public void setVisualStyles(List<VisualStyle> visualStyles) {
    this.visualStyles = visualStyles;
  }

  public String getDisplayTemplate() {
    return displayTemplate;
  }

  public void setDisplayTemplate(String displayTemplate) {
    this.displayTemplate = displayTemplate;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain ItemType, even with the same id.
    if (getClass() != obj.getClass()) return false;
    ItemType other = (ItemType) obj;
    // Both ids null counts as equal; exactly one null does not.
    if (id == null) {
      if (other.id != null) return false;
    } else if (!id.equals(other.id)) return false;
    return true;
  }

  @Override
  public String toString() {
    // Leaves out name and other inherited fields. Each list prints through its elements' toString,
    // and the primary relationship type prints as its name, which is null for an id-only
    // RelationshipType.
    return "ItemType [id=" + id + ", visualStyles=" + visualStyles + ", primaryRelationshipType="
        + primaryRelationshipType + ", collections=" + collections + ", itemPropertyTypeGroups="
        + itemPropertyTypeGroups + ", relationshipTypeGroups=" + relationshipTypeGroups
        + ", virtual=" + virtual + ", displayTemplate=" + displayTemplate + "]";
  }


}
