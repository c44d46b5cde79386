/*
 * Enumerates US film and TV age ratings, each holding a Russian label, its rating code, an age
 * range and two flags exposed through getters; the constants carry only data and nothing here
 * combines the values.
 */
package tv.tz.catalog.content.model;

public enum AgeRatingUSAEnum {

    /**
     * Arguments run label, code, minAge, maxAge, deniedRange, parent, so the two booleans come in
     * the opposite order to the field declarations; maxAge is -1 for G, TV-G, UR, NR and Banned,
     * and Banned alone also has minAge -1.
     */
    G("Без ограничений", "G", 0, -1, false, false),
    PG("Смотреть с родителями", "PG", 0, 6, false, true),
    PG_13("До 13 с родителями", "PG-13", 0, 13, false, true),
    R("До 17 с родителем", "R", 0, 17, false, true),
    NC_17("Старше 17", "NC-17", 0, 18, true, false),
    TV_Y("Дети 2-6 лет", "TV-Y", 2, 6, false, false),
    TV_Y7("Старше 7 лет", "TV-Y7", 0, 7, true, false),
    TV_G("Без ограничений", "TV-G", 0, -1, false, false),
    TV_PG("Смотреть с родителями", "TV-PG", 0, 6, false, true),
    TV_14("Старше 14", "TV-14", 0, 14, true, false),
    TV_MA("До 17 запрещено", "TV-MA", 0, 17, true, false),
    UR("Не оценивается", "UR", 0, -1, false, false),
    NR("Без оценки", "NR", 0, -1, false, false),
    Banned("Запрещен", "Banned", -1, -1, false, false);

    private final String name;
    private String description;

    public String getName() {
        return name;
    }

    private final boolean parent;
    private final int minAge;
    private final int maxAge;
    private final boolean deniedRange;

    AgeRatingUSAEnum(String name, String description, int minAge, int maxAge, boolean deniedRange, boolean parent) {
        this.name = name;
        this.description = description;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.deniedRange = deniedRange;
        this.parent = parent;
    }

    public boolean isParent() {
        return parent;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isDeniedRange() {
        return deniedRange;
    }
}
