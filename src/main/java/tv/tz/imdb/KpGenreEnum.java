/*
 * Maps numeric genre ids to Russian display names for three kinds of content, in the same layout
 * as ImdbGenreEnum, and keeps a static lookup from id to constant. A caller resolves a constant
 * with getByKpGenreId, then chooses a name through getName or getMultsName. A null result means
 * the genre has no label for that kind of content.
 */
package tv.tz.imdb;

import java.util.HashMap;
import java.util.Map;

import tv.tz.catalog.content.model.ContentTypeEnum;

public enum KpGenreEnum {
    DRAMA(1, "Драмы", "Драмы", "Драма"),
    MELODRAMA(2, "Мелодрамы", "Мелодрамы", "Мелодрама"),
    COMEDY(3, "Комедии", "Комедийные", "Комедия"),
    HORROR(4, "Ужасы", "Ужасы", "Ужасы"),
    DOCUMENTARY(5, "Документальное кино", "Документальные", null),
    SHORT(6, "Короткометражное кино", "Короткометражные", "Короткометражный"),
    SCI_FI(7, "Фантастика", "Фантастика", "Фантастика"),
    THRILLER(8, "Триллеры", "Триллеры", "Триллер"),
    ACTION(9, "Боевики", "Боевики", "Боевик"),
    Musical(10, "Музыкальное кино", "Музыкальные", "Музыкальный"),
    WAR(11, "Военное кино", "Военные", "Военный"),
    CRIME(12, "Криминал", "Криминальные", "Криминал"),
    /**
     * DETECTIVE has no counterpart in ImdbGenreEnum and no mults name, so getMultsName returns
     * null for it.
     */
    DETECTIVE(13, "Детективы", "Детективные", null),
    FANTASY(14, "Фэнтези", "Фэнтези", "Фэнтези"),
    REALITY_TV(15, null, "Реалити-шоу", null),
    /**
     * Ids are not contiguous: 16 and 20 have no constant, so getByKpGenreId(16) returns null.
     */
    ANIMATION(17, "Анимация", "Анимация", "Анимация"),
    WESTERN(18, "Вестерны", "Вестерн", "Вестерн"),
    ADVENTURE(19, "Приключения", "Приключенческие", "Приключение"),
    FAMILY(21, "Семейное кино", "Семейные", "Семейный"),
    Music(22, "Музыкальное кино", "Музыкальные", "Музыкальный"),
    /**
     * ANIME and CHILDREN have only a mults name, so getName returns null for them whatever the
     * content type.
     */
    ANIME(23, null, null, "Аниме"),
    BIOGRAPHY(24, "Биографии", "Биографические", "Биографический"),
    HISTORY(25, "Исторические", "Исторические", "Исторический"),
    TALK_SHOW(26, null, "Ток-шоу", null),
    SPORT(27, "Спортивные", "Спортивные", "Спорт"),
    NEWS(28, null, "Новости", null),
    CHILDREN(29, null, null, "Для детей"),
    FILM_NOIR(30, "Нуар", "Нуар", "Нуар");
    private final String moviesName;
    private final Integer kpGenreId;
    private final String serialsName;
    private final String multsName;

    private KpGenreEnum(Integer kpGenreId, String moviesName, String serialsName, String multsName) {
        this.kpGenreId = kpGenreId;
        this.moviesName = moviesName;
        this.serialsName = serialsName;
        this.multsName = multsName;
    }

    public String getMoviesName() {
        return moviesName;
    }

    public Integer getKpGenreId() {
        return kpGenreId;
    }

    /**
     * Filled in the static block because the constants exist before this field is initialised.
     * Keys are boxed ids compared by Integer value, so a null id finds nothing.
     */
    private static final Map<Integer, KpGenreEnum> enumMapByGenreId = new HashMap<Integer, KpGenreEnum>();
    static {
        for (KpGenreEnum v : values()) {
            enumMapByGenreId.put(v.getKpGenreId(), v);
        }
    }

    public static KpGenreEnum getByKpGenreId(Integer genreId) {
        return enumMapByGenreId.get(genreId);
    }

    /**
     * SERIALS picks serialsName; any other type, or null, picks moviesName, which is null for
     * REALITY_TV, TALK_SHOW and NEWS.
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
