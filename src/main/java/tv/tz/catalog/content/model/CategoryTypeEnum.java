/*
 * Defines category kinds, each with a numeric id, a Russian name and three flags telling whether
 * the kind suits online, offline and subscription use, all read only through getters.
 */
package tv.tz.catalog.content.model;

public enum CategoryTypeEnum {

    TOP_HIT(1, "Абсолютные хиты", true, false, false),
    FAVORITES(2, "Избранное", false, true, false),
    NEW_MONTH(3, "Новое за месяц", true, false, false),
    NEW_WEEK(4, "Новое за неделю", true, false, false),
    NEW_DAY(5, "Новое за день", true, false, false),
    ALL(6, "Все", true, true, true),
    NEW_HITS(9, "Новые хиты", false, false, true),
    ANTICIPATED_HITS(10, "Ожидаемые новинки", false, false, true),
    /**
     * Ids do not follow declaration order, so id and ordinal differ: CONTENT_SET has id 7 but
     * ordinal 8, and NEW_HITS has id 9 but ordinal 6; CONTENT_SET and CUSTOM also carry an empty
     * name.
     */
    CONTENT_SET(7, "", true, false, false),
    CUSTOM(8, "", true, true, true);

    private final int id;
    private final String name;
    private final boolean suitableForOnline;
    private final boolean suitableForOffline;
    private final boolean suitableForSubscriptions;

    private CategoryTypeEnum(int id, String name, boolean suitableForOnline, boolean suitableForOffline, boolean suitableForSubscriptions) {
        this.id = id;
        this.name = name;
        this.suitableForOnline = suitableForOnline;
        this.suitableForOffline = suitableForOffline;
        this.suitableForSubscriptions = suitableForSubscriptions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSuitableForOnline() {
        return suitableForOnline;
    }

    public boolean isSuitableForOffline() {
        return suitableForOffline;
    }

    public boolean isSuitableForSubscriptions() {
        return suitableForSubscriptions;
    }
}
