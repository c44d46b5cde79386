/*
 * Lists sort options, each with a text label, the string value it sorts by, and flags for whether
 * it applies to movies and to other content.
 */
package tv.tz.catalog.model;

public enum SortContentEnum {
    DATE("Дата", "adding_time", true, true),
    RATING_FUTURON("Рейтинг Futuron", "average_rating", true, true),
    RATING_IMDB("Рейтинг IMDB", "IMDBRating", true, false),
    POPULARITY("Популярность", "downloads", true, true),
    ALPHABET("Алфавит", "sort_field", true, true),
    /**
     * NONE has no sort value; NONE and TOP_TIME are enabled for neither kind, and RATING_IMDB is
     * enabled only for movies.
     */
    NONE("Скрыть сортировку", null, false, false),
    TOP_TIME("Дата обновления ТОП", "top_update_time", false, false);

    private String name;
    private boolean movieEnabled;
    private boolean otherEnabled;
    private String value;

    private SortContentEnum(String name, String value, boolean movieEnabled, boolean otherEnabled) {
		this.name = name;
		this.value = value;
		this.movieEnabled = movieEnabled;
		this.otherEnabled = otherEnabled;
	}

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

	public boolean isMovieEnabled() {
		return movieEnabled;
	}

	public boolean isOtherEnabled() {
		return otherEnabled;
	}
}
