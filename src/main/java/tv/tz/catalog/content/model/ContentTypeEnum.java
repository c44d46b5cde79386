/*
 * Content categories, each with a display label, a playable flag, a hiden flag, an optional
 * numeric type id and a sort position. Declaration order is not display order: sortId numbers the
 * thirteen constants 1 to 13 with no repeats, so ordering by it puts TV_SHOWS third and ANIME
 * fifth.
 */
package tv.tz.catalog.content.model;

public enum ContentTypeEnum {
    MOVIES("Кино", true, false, 1001, 1),
    SERIALS("Сериалы", true, false, 1002, 2),
    MULTS("Мультфильмы", true, false, 1003, 4),
    MUSIC("Музыка", false, false, 1004, 6),
    GAMES("Игры", false, false, null, 7),
    SOFT("Программы", false, false, null, 8),
    BOOKS("Книги", false, false, null, 10),
    OTHER("Разное", false, true, null, 12),
    IPTV("ТВ", true, true, null, 13),
    ANIME("Аниме", true, false, 1005, 5),
    TV_SHOWS("ТВ-Передачи", true, false, 1006, 3),
    AUDIOBOOKS("Аудиокниги", false, false, null, 11),
    MAGAZINES("Журналы", false, false, null, 9);

    private final String name;
    private final boolean playable;
    private final boolean hiden;
    private final Integer typeId;
    private final int sortId;
    
    public String getName() {
        return name;
    }

    public boolean isPlayable() {
        return playable;
    }
    
    public boolean isHiden() {
        return hiden;
    }

    /**
     * Null for GAMES, SOFT, BOOKS, OTHER, IPTV, AUDIOBOOKS and MAGAZINES; unboxing it to int for
     * those throws NullPointerException.
     */
    public Integer getTypeId() {
        return typeId;
    }

    public int getSortId() {
        return sortId;
    }

    private ContentTypeEnum(String name, boolean playable, boolean hiden, Integer typeId, int sortId) {
        this.name = name;
        this.playable = playable;
        this.hiden = hiden;
        this.typeId = typeId;
        this.sortId = sortId;
    }
}
