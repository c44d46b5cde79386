package tv.tz.catalog.ads;

/**
 * Тип "посетителя" рекламы
 *
 */
public enum AdsProviderComponentEnum {
	/**
	 * Клиента
	 */
    CLIENT,
    /**
     * Веба
     */
    WEB,
    /**
     * Мобильной версии
     */
    MOBILE,
}
