/*
 * Fixed set of help entries, each carrying the Russian caption returned by getName.
 */
package tv.tz.client.view;

public enum HelpButtons {

    FAQ("FAQ"),
    AGREEMENT("Пользовательское соглашение"),
    RULES("Правила пользования"),
    SUPPORT("Техническая поддержка")
    ;

    private String name;
    public String getName() {
        return name;
    }

    private HelpButtons(String name) {
        this.name = name;
    }
}
