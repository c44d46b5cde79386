package tv.tzf.anthology.type;

import java.util.LinkedList;
import java.util.List;

/**
 * Directed link between a from item type and a to item type, named in each direction.
 */
public class RelationshipType extends AbstractType {

  protected Long id;

  /**
   * nameTo: the semantic of the relationship going from a content to the related content. nameFrom:
   * the semantic of the relationship coming to a content from related content.
   */
  private String nameTo;

  private String nameToShort;
  /**
   * nameFrom: the semantic of the relationship coming to a content from related content.
   */
  private String nameFrom;

  private String nameFromShort;

  private Boolean viewable;
  private Boolean editable;

  private List<ItemRelationshipTypeGroup> relationshipTypeGroups;
  private List<RelationshipPropertyType> relationshipPropertyTypes;

  private ItemType fromItemType;
  private ItemType toItemType;

  private List<VisualStyle> visualStyles;

  /**
   * Leaves viewable and editable null, unlike the named constructor, which sets both true.
   */
  public RelationshipType() {
    super();
  }

  public RelationshipType(final Long id) {
    super();
    this.id = id;
  }

  /**
   * Short names stay null here. Set them before getRelationshipTypeNames, or labels read like
   * "Series(null)".
   */
  public RelationshipType(String name, String nameTo, String nameFrom, ItemType fromItemType,
      ItemType toItemType) {
    super();
    this.name = name;
    this.nameTo = nameTo;
    this.nameFrom = nameFrom;
    this.fromItemType = fromItemType;
    this.toItemType = toItemType;
    // New relationship types start editable and viewable.
    this.editable = true;
    this.viewable = true;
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
   * @return the nameTo
   */
  public String getNameTo() {
    return nameTo;
  }

  /**
   * @param nameTo the nameTo to set
   */
  public void setNameTo(String nameTo) {
    this.nameTo = nameTo;
  }

  /**
   * @return the nameFrom
   */
  public String getNameFrom() {
    return nameFrom;
  }

  /**
   * @param nameFrom the nameFrom to set
   */
  public void setNameFrom(String nameFrom) {
    this.nameFrom = nameFrom;
  }

  public Boolean getViewable() {
    return viewable;
  }


  public void setViewable(Boolean viewable) {
    this.viewable = viewable;
  }

  /**
   * @return the editable
   */
  public Boolean getEditable() {
    return editable;
  }

  /**
   * @param editable the editable to set
   */
  public void setEditable(Boolean editable) {
    this.editable = editable;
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
   * @return the relationshipPropertyTypes
   */
  public List<RelationshipPropertyType> getRelationshipPropertyTypes() {
    return relationshipPropertyTypes;
  }

  /**
   * @param relationshipPropertyTypes the relationshipPropertyTypes to set
   */
  public void setRelationshipPropertyTypes(
      List<RelationshipPropertyType> relationshipPropertyTypes) {
    this.relationshipPropertyTypes = relationshipPropertyTypes;
  }

  /**
   * @return the fromItemType
   */
  public ItemType getFromItemType() {
    return fromItemType;
  }

  /**
   * @param fromItemType the fromItemType to set
   */
  public void setFromItemType(ItemType fromItemType) {
    this.fromItemType = fromItemType;
  }

  /**
   * @return the toItemType
   */
  public ItemType getToItemType() {
    return toItemType;
  }

  /**
   * @param toItemType the toItemType to set
   */
  public void setToItemType(ItemType toItemType) {
    this.toItemType = toItemType;
  }

  public String getNameToShort() {
    return nameToShort;
  }

  public void setNameToShort(String nameToShort) {
    this.nameToShort = nameToShort;
  }

  public String getNameFromShort() {
    return nameFromShort;
  }

  public void setNameFromShort(String nameFromShort) {
    this.nameFromShort = nameFromShort;
  }

  /**
   * Keeps input order and null ids; a null list throws NullPointerException.
   */
  public static List<Long> getIds(List<RelationshipType> relTypes) {
    List<Long> l = new LinkedList<Long>();
    for (RelationshipType relType : relTypes) {
      l.add(relType.getId());
    }
    return l;
  }

  /**
   * direction true takes the short "to" name, false the short "from" name. Example: name "Series"
   * with nameToShort "ep" gives "Series(ep)".
   */
  public static List<String> getRelationshipTypeNames(List<RelationshipType> relTypes,
      boolean direction) {
    List<String> list = new LinkedList<String>();
    for (RelationshipType relType : relTypes) {
      list.add(relType.name + "(" + (direction ? relType.getNameToShort() : relType.getNameFromShort())
          + ")");
    }
    return list;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * True when both ends have the same item type id. Throws NullPointerException if either end is
   * null or the from end's id is null; a null id on the to end gives false.
   */
  public boolean isSymetric() {
    return fromItemType.getId().equals(toItemType.getId());
  }

  @Override
  public List<VisualStyle> getVisualStyles() {
    return visualStyles;
  }

  @Override
  public void setVisualStyles(List<VisualStyle> visualStyles) {
    this.visualStyles = visualStyles;
  }
}
