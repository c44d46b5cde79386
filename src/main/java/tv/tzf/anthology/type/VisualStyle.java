/*
 * One display style of a type, kept as the style kind, a string value and a priority.
 */
package tv.tzf.anthology.type;

/**
 * One display style of a type: its kind, its value and its priority.
 */
public class VisualStyle {

  private Long id;

  private VisualStyleTypeEnum styleType;

  private String value;

  /**
   * Boxed, so a style with no priority set returns null here instead of 0.
   */
  private Long priority;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public VisualStyleTypeEnum getStyleType() {
    return styleType;
  }

  public void setStyleType(VisualStyleTypeEnum styleType) {
    this.styleType = styleType;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Long getPriority() {
    return priority;
  }

  public void setPriority(Long priority) {
    this.priority = priority;
  }
}
