/*
 * Maps each kind of button to a default style name, in the same form as the style names that
 * components receive through setName.
 */
package tv.tz.client.view;

public enum ButtonType {

    CATEGORY_BUTTON("Button.Left"), MENU_BUTTON("Button.Top"), CONTENT_TYPE_BUTTON("Button.Down"), IMAGE_BUTTON("Button.Picture"), TEXT_BUTTON("Button.Letter"), THEME_BUTTON("Button.Theme"),
    CATEGORY_LEFTFRAME_BUTTON("Button.LeftFrame");

    private final String defaultStyleName;

    private ButtonType(String className) {
        this.defaultStyleName = className;
    }

    public String getDefaultStyleName() {
        return defaultStyleName;
    }
}
