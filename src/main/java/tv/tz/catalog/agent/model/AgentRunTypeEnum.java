/*
 * Lists the kinds of agent run, each with a Russian display label and a visibility flag; six of
 * the eleven are visible.
 */
package tv.tz.catalog.agent.model;

public enum AgentRunTypeEnum {
	
	STANDART("Стандартный", true),
	SCHEDULER("Планировщик", false),
	RATING_KP_IMDB("По рейтингу КП и IMDB", true),
	RATING_CATALOGN("По рейтингу Каталога", true),
	POPULARITY_CATALOG("По популярности Каталога", true),
	GET_KP_ANTHOLOGY_BY_ID("Получить антологию по ID Кинопоиска", false),
	GET_BY_ID("Получить по ID на ресурсе", true),
	NEW_CONTENT("Новинки", true),
	UPDATE_RELATIONS_FROM_KP("Обновить связи с Кп", false),
	LIKE("Рекомендации", false),
	ALL("Все связи", false);
	
	private String name;
	private boolean isVisible;
	private AgentRunTypeEnum(String name,  boolean isVisible){
		this.name = name;
		this.isVisible = isVisible;
	};
	public String getName() {
		return this.name;
	}
	/**
	 * The setters change the enum constant itself, so a new label or flag is seen by every user of
	 * that constant until the JVM exits.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
