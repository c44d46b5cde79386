package tv.tz.client.model.catalog;

/**
 * Виды каталогов на клиенте
 */
public enum CatalogModelType {

	/**
	 * Основной онлайн каталог
	 */
	CATALOG,
	/**
	 * Оффлайновая коллекция
	 */
	COLLECTION,
	/**
	 * Подписки, онлайн
	 */
	SUBSCRIPTIONS

}
