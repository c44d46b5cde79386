/*
 * Holds the allowed count range, weight and tag class for one relationship type under an rtsId.
 * Every constructor runs the no-argument one first, which sets min and max to 1. A constraint
 * built without explicit bounds therefore allows exactly one, and the five-argument form then
 * overwrites both with whatever it is given, null included.
 */
package tv.tzf.anthology.type;

import tv.tz.catalog.content.filter.AbstractTypeInterface;
import tv.tz.catalog.content.model.TagClassEnum;

public class RelationshipTypeConstraint implements AbstractTypeInterface {

  /**
   * The constraint's own id, separate from rtsId; no constructor sets it, so it stays null until
   * setId.
   */
  private Long id;
  private Long rtsId;
  private RelationshipType relationshipType;

  private Integer minNumber;
  private Integer maxNumber;

  /**
   * The initializer runs before any constructor body, so every constructor starts with weight 0. A
   * null can still be set later.
   */
  private Integer weight = 0;

  private TagClassEnum tagClass;

  public RelationshipTypeConstraint() {
    super();
    minNumber = 1;
    maxNumber = 1;
  }

  public RelationshipTypeConstraint(final Long contentTypeOrdinal,
      final RelationshipType relationshipType, TagClassEnum tagClass) {
    // Calling this() first applies the default bounds of 1 and 1.
    this();
    this.rtsId = contentTypeOrdinal;
    this.relationshipType = relationshipType;
    this.tagClass = tagClass;
  }

  public RelationshipTypeConstraint(final Long contentTypeOrdinal,
      final RelationshipType relationshipType, final Integer minNumber, final Integer maxNumber,
      TagClassEnum tagClass) {
    this(contentTypeOrdinal, relationshipType, tagClass);
    // Stored as given, with no check that either is non-null or that min is at most max, e.g. (3,
    // 1) is kept as is.
    this.minNumber = minNumber;
    this.maxNumber = maxNumber;
  }

  /**
   * @return the id
   */
  @Override
  public Long getId() {
    return id;
  }

  /**
   * @param id the id to set
   */
  @Override
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * @return the relationshipType
   */
  public RelationshipType getRelationshipType() {
    return relationshipType;
  }

  /**
   * @param relationshipType the relationshipType to set
   */
  public void setRelationshipType(RelationshipType relationshipType) {
    this.relationshipType = relationshipType;
  }

  @Override
  public Integer getWeight() {
    return weight;
  }

  @Override
  public void setWeight(Integer weight) {
    this.weight = weight;
  }

  @Override
  public Integer getMinNumber() {
    return minNumber;
  }

  @Override
  public void setMinNumber(Integer minNumber) {
    this.minNumber = minNumber;
  }

  @Override
  public Integer getMaxNumber() {
    return maxNumber;
  }

  @Override
  public void setMaxNumber(Integer maxNumber) {
    this.maxNumber = maxNumber;
  }

  public Long getRtsId() {
    return rtsId;
  }

  public void setRtsId(Long rtsId) {
    this.rtsId = rtsId;
  }

  @Override
  public TagClassEnum getTagClass() {
    return tagClass;
  }

  @Override
  public void setTagClass(TagClassEnum tagClass) {
    this.tagClass = tagClass;
  }
}
