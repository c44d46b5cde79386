/*
 * States a content item can be in, each with a display label that the constructor stores and
 * getName returns; many constants are numbered reserve slots.
 */
package tv.tz.catalog.content.model;

public enum ContentStatusEnum {
    PENDING("В ожидании"),
    APPROVED("Разрешено"),
    FEEDBACK("Пересмотреть"),
    DENIED("Закрыто"),
    BLOCKED_COPYRIGHT_OWNER("Заблокировано правообладателем"),
    CONTENT_CONFIRMATION("Подтверждение раздачи"),
    DEPRICATED("Заменена"),
    RESERVE_1("Резерв 1"),
    RESERVE_2("Повтор"),

    RESERVE_3("Резерв 3"),
    DELETED("Удалено"),
    RESERVE_4("Резерв 4"),
    RESERVE_5("Резерв 5"),
    RESERVE_6("Резерв 6"),
    RESERVE_7("Резерв 7"),
    RESERVE_8("Резерв 8"),
    RESERVE_9("Резерв 9"),
    RESERVE_10("Резерв 10"),
    RESERVE_11("Резерв 11"),
    RESERVE_12("Резерв 12"),
    RESERVE_13("Резерв 13"),
    RESERVE_14("Резерв 14"),
    RESERVE_15("Резерв 15"),
    RESERVE_16("Резерв 16"),
    RESERVE_17("Резерв 17"),
    RESERVE_18("Резерв 18"),
    RESERVE_19("Резерв 19"),
    RESERVE_20("Резерв 20"),
    AGENT_CONTENT_CONFIRMATION("На подтверждении от агента"),
    
    AGENT_CONTENT_DOWNLOADING("На загрузке"),
    NEW_CONTENT("Новинка")
    ;
    
    private String name;
    
    /**
     * Returns the display label, not the constant identifier; Enum.name() gives the identifier,
     * and only the identifier works with valueOf.
     */
    public String getName() {
        return name;
    }

    private ContentStatusEnum(String name) {
        this.name = name;
    }
}
