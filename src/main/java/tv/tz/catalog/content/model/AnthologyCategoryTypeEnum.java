/*
 * Lists four anthology category kinds with Russian labels; strOrdinal returns the declaration
 * position as text, so FOLDER gives "0", and reordering the constants changes those strings.
 */
package tv.tz.catalog.content.model;

public enum AnthologyCategoryTypeEnum {

    FOLDER("Папка"),
    GENRE("Жанры"),
    FILTER("Подборка с фильтром"),
    CUSTOM_SET("Подборка");

    private final String name;

    AnthologyCategoryTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String strOrdinal() {
        return String.valueOf(ordinal());
    }
}
