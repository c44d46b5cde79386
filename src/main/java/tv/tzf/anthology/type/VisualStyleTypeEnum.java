/*
 * Lists style attributes, each with a display name and, for some, a fixed array of allowed values;
 * the rest carry null where no list is fixed.
 */
package tv.tzf.anthology.type;

public enum VisualStyleTypeEnum {
  
  COLOR("Color", null),
  BACKGROUND_COLOR("Background-Color", null), 
  TEXT_DECORATION("Text-Decoration", new String[] {"None", "Underline", "Line-Through"}), 
  FONT_WEIGHT("Font-Weight", new String[] {"Normal", "Bold", "Bolder"}),
  FONT_STYLE("Font-Style", new String[] {"Normal", "Italic"}),
  FONT_FAMILY("Font-Family", new String[] {"Serif", "Sans-Serif",  "Monospace", "Cursive"}),
  TRIGGER_VALUE("Trigger Value", null);
  
  private final String name;
  private final String[] values;
  
  private VisualStyleTypeEnum(String name, String[] values) {
    this.name =  name;
    this.values = values;
  }

  public String getName() {
    return name;
  }

  public String[] getValues() {
    return values;
  }
  
  /**
   * Looks up by display name with an exact, case-sensitive match, so "Font-Weight" finds
   * FONT_WEIGHT but "font-weight" gives null. A null argument also gives null, since equals(null)
   * is false for every constant.
   */
  public static VisualStyleTypeEnum getByName(String styleName) {
    for (final VisualStyleTypeEnum e : values()) {
        if (e.name.equals(styleName)) {
            return e;
        }
    }
    return null;
  }
}
