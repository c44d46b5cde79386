package tv.tz.client.model;

/**
 * Keys for the client's stored settings and state, one constant per setting. USER_PWD holds the
 * user's password.
 */
public enum ClientPropertyEnum {
	/** Идентификатор клиента */
	CLIENT_ID,
	/** Папка с файлами скачиваний */
	DOWNLOADS_FOLDER,
	/** Версия клиента */
	CLIENT_VERSION,
	/** Версия базы клиента */
	DB_VERSION,
	/** Имя пользователя */
	USER_NAME,
	/** Пароль пользователя */
	USER_PWD,
	/** Сворачивать ли в трей при закрытии */
	CLOSE_TO_TRAY,
	/** Тип даного инсталла */
	INSTALL_TYPE,
	/** tz упнп сервис */
	UPNP_SERVICE,

	/** включено ли ограничение по количеству закачек */
	IS_DOWNLOADS_LIMITED,
	/** максимальное число одновременных скачиваний */
	MAX_DOWNLOADS,
	/** минимальный порог скорости для перевода в окончивших закачку*/
	MIN_SPEED_FOR_END_QUEUE,
	/** настрока фильтра для подписок по умолчанию */
	PREFERRED_FILTER,
	/** версия базы по текстовому поиску */
	DB_TEXT_VERSION,
	/** автостарт - запускать-ли вместе с загрузкой ОС */
	AUTOSTART,
	/** уведомления в трее об обновлениях */
	NOTIFICATION,
	/** дополнительно включить поддержку IpV6 */
	ENABLE_IPV6,
	/** идентификатор подписки на хиты */
	HIT_SUBSCRIPTION_ID,
	/** Время последего теста на скорость */
	LAST_TEST_SPEED_TIME,
	/** Диалоговое окно для определения последних значений выбора плеера */
	PLAYER_SELECT_DIALOG,

	/** Время последнего просмотра Закачек */
	LAST_DOWNLOADS_VISITE,

	/** Текущий скин */
	CURRENT_SKIN_NAME,

	/** время последней отмены ввода профиля пользователя */
	USER_PROFILE_CANCEL_TIME;



}
