package tv.tz.catalog.ads;

/**
 * The constants carry no fields; only their names distinguish them.
 */
public enum AdsBannerType {
	/**
	 * Обычный баннер
	 */
	BANNER,
	/**
	 * Перед плеером
	 */
	PREROLL,
	/**
	 * Выплывающее окно
	 */
	POPUP;
}
