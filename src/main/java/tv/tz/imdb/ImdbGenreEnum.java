/*
 * Maps each IMDb genre label to Russian display names for three kinds of content, and keeps a
 * static lookup from the IMDb label back to its constant. A caller resolves a genre with
 * getByOriginalName, then picks a name with getName for a ContentTypeEnum or with getMultsName. A
 * null name means the genre has no label for that kind of content.
 */
package tv.tz.imdb;

import java.util.HashMap;
import java.util.Map;

import tv.tz.catalog.content.model.ContentTypeEnum;

public enum ImdbGenreEnum {
    SHORT("Short", "Короткометражное кино", "Короткометражные", "Короткометражный"),
    DRAMA("Drama", "Драмы", "Драмы", "Драма"),
    COMEDY("Comedy", "Комедии", "Комедийные", "Комедия"),
    DOCUMENTARY("Documentary", "Документальное кино", "Документальные", null),
    ROMANCE("Romance", "Мелодрамы", "Мелодрамы", "Мелодрама"),
    ACTION("Action", "Боевики", "Боевики", "Боевик"),
    THRILLER("Thriller", "Триллеры", "Триллеры", "Триллер"),
    ANIMATION("Animation", "Анимация", "Анимация", "Анимация"),
    FAMILY("Family", "Семейное кино", "Семейные", "Семейный"),
    CRIME("Crime", "Криминал", "Криминальные", "Криминал"),
    /**
     * Music and Musical have different original names, so each is a separate key in the lookup
     * map, yet both return identical display names.
     */
    Music("Music", "Музыкальное кино", "Музыкальные", "Музыкальный"),
    Musical("Musical", "Музыкальное кино", "Музыкальные", "Музыкальный"),
    ADVENTURE("Adventure", "Приключения", "Приключенческие", "Приключение"),
    FANTASY("Fantasy", "Фэнтези", "Фэнтези", "Фэнтези"),
    SCI_FI("Sci-Fi", "Фантастика", "Фантастика", "Фантастика"),
    MYSTERY("Mystery", "Мистика", "Мистика", "Мистика"),
    BIOGRAPHY("Biography", "Биографии", "Биографические", "Биографический"),
    SPORT("Sport", "Спортивные", "Спортивные", "Спорт"),
    HISTORY("History", "Исторические", "Исторические", "Исторический"),
    HORROR("Horror", "Ужасы", "Ужасы", "Ужасы"),
    WESTERN("Western", "Вестерны", "Вестерн", "Вестерн"),
    WAR("War", "Военное кино", "Военные", "Военный"),
    /**
     * REALITY_TV through GAME_SHOW carry only a serials name, so getName with any type other than
     * SERIALS returns null for them.
     */
    REALITY_TV("Reality-TV", null, "Реалити-шоу", null),
    NEWS("News", null, "Новости", null),
    TALK_SHOW("Talk-Show", null, "Ток-шоу", null),
    GAME_SHOW("Game-Show", null, "Игровые шоу", null),
    FILM_NOIR("Film-Noir", "Нуар", "Нуар", "Нуар");

    private final String moviesName;
    private final String originalName;
    private final String serialsName;
    private final String multsName;

    private ImdbGenreEnum(String imdbGenreName, String moviesName, String serialsName, String multsName) {
        this.originalName = imdbGenreName;
        this.moviesName = moviesName;
        this.serialsName = serialsName;
        this.multsName = multsName;
    }

    public String getMoviesName() {
        return moviesName;
    }

    public String getOriginalName() {
        return originalName;
    }

    /**
     * The map is filled in the static block rather than in the constructor because enum constants
     * are built before the enum's other static fields are initialised.
     */
    private static final Map<String, ImdbGenreEnum> enumMapByName = new HashMap<String, ImdbGenreEnum>();
    static {
        for (ImdbGenreEnum v : values()) {
            enumMapByName.put(v.getOriginalName(), v);
        }
    }

    /**
     * Matches the IMDb label exactly and is case-sensitive: "Sci-Fi" gives SCI_FI, while "sci-fi",
     * an unknown label or null gives null.
     */
    public static ImdbGenreEnum getByOriginalName(String name) {
        return enumMapByName.get(name);
    }

    /**
     * Only SERIALS selects the serials column; every other value, null included, falls through to
     * the movies column.
     */
    public String getName(ContentTypeEnum contentType) {
        if (contentType == ContentTypeEnum.SERIALS)
            return this.serialsName;
        return this.moviesName;
    }
    
    public String getMultsName() {
        return this.multsName;
    }
}
