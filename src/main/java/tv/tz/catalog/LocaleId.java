/*
 * Locales as pairs of lowercase language and region codes, with the default given as an ordinal.
 */
package tv.tz.catalog;

/**
 *  язык локали +  регион локали
 */
public enum LocaleId {

    RU_RU("ru", "ru"),
    EN_US("en", "us"),
    ;

    /**
     * Holds 0 while RU_RU is declared first; reordering the constants changes it.
     */
    public static final int DEFAULT_LOCALE =  RU_RU.ordinal();

    protected final String language;
    protected final String region;

    private LocaleId(String language, String region) {
        this.language = language;
        this.region = region;

    }
    public String getLanguage() {
        return language;
    }
    public String getRegion() {
        return region;
    }
}
