package tv.tz.catalog.ads;

/**
 * Выбор места расположения баннеров
 *
 */
public enum AdsLocationEnum {
	/**
	 * Правая сторона сверху
	 */
    RIGHT_TOP(true),
    /**
     * Правая сторона снизу
     */
    RIGHT_BOTTOM(true),

    /**
     * Главная элементы
     */
    WEB_MAIN_1(false),
    WEB_MAIN_2(false),
    WEB_MAIN_3(false),
    WEB_MAIN_4(false),

    /**
     * Нижняя часть
     */
    BOTTOM(false),

    /**
     * Правая сторона
     */
    RIGHT(true),

    /**
     * Страница анталогии (сверху)
     */
    WEB_ANTHOLOGY_TOP(false),

    /**
     * Страница анталогии (снизу)
     */
    WEB_ANTHOLOGY_BOTTOM(false),
	
	/**
	 * Баннер для блока вставки рекламы в плеер.
	 */
    WEB_PLAYER(false),
    /**
     * This semicolon ends the constant list. New locations go above it and must pass the vertical
     * flag.
     */
    ;
	
	/**
     * Баннер для клиентского приложения или для веба
	 */
	private final boolean vertical;

	AdsLocationEnum(boolean vertical) {
		this.vertical = vertical;
	}

	/**
	 * True only for RIGHT_TOP, RIGHT_BOTTOM and RIGHT.
	 */
	public boolean isVertical() {
		return vertical;
	}
}
