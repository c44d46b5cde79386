/*
 * Groups item property types under one id and name, optionally limited to a single content type.
 * Members are added through the list that the getter returns, because no setter exists to replace
 * the list.
 */
package tv.tzf.anthology.type;

import java.util.ArrayList;
import java.util.List;

import tv.tz.catalog.content.model.ContentTypeEnum;

/**
 * Group of item property types of an item type. A null content type means the group applies to
 * every content type. The property list starts empty, never null: DBTypeModelLoader adds to it
 * right after creating the group.
 */
public class ItemPropertyTypeGroup {

  private Long id;

  private String name;

  private String abbreviation;

  private String description;

  /**
   * Stays null unless set, which is the every-content-type case described above.
   */
  private ContentTypeEnum contentType;

  /**
   * Created once with the object and never reassigned, so every caller of getItemPropertyTypes
   * shares the same list and sees the others' additions.
   */
  private List<ItemPropertyType> itemPropertyTypes = new ArrayList<ItemPropertyType>();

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

  public ContentTypeEnum getContentType() {
    return contentType;
  }

  public void setContentType(ContentTypeEnum contentType) {
    this.contentType = contentType;
  }

  public List<ItemPropertyType> getItemPropertyTypes() {
    return itemPropertyTypes;
  }
}
