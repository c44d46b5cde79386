/*
 * Lists the relationship types by the names they carry in TypeModel, each with a Russian display
 * label. The matching RelationshipType is resolved lazily through a TypeModel bean taken from the
 * application context, and is then cached on the constant. Four arrays, indexed by ContentTypeEnum
 * ordinal, pick the genre, language, quality or format relationship for a content type, holding
 * null where none applies.
 */
package tv.tzf.anthology.common;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.enums.AnthologyConstants;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;

public enum RelationshipTypeEnum implements AnthologyConstants {

    //анталогии к релам
    MOVIE_GENRE("AnthologyToMovieGenre","Жанры"),
    SERIAL_GENRE("AnthologyToSeriesGenre","Жанры"),
    MULT_GENRE("AnthologyToCartoonGenre","Жанры"),
    MUSIC_GENRE("AnthologyToMusicGenre","Жанры"),
    GAME_GENRE("AnthologyToGameGenre","Жанры"),
    SOFT_GENRE("AnthologyToSoftwareGenre","Жанры"),
    BOOK_GENRE("AnthologyToBookGenre","Жанры"),
    ANIME_GENRE("AnthologyToAnimeGenre","Жанры"),
    TV_SHOW_GENRE("AnthologyToTVShowGenre","Жанры"),
    AUDIOBOOK_GENRE("AnthologyToAudiobooksGenre","Жанры"),
    MAGAZINE_GENRE("AnthologyToMagazineGenre","Жанры"),
    IPTV_GENRE("AnthologyToIptvGenre","Жанры"),
    CATEGORY_GEN_SPEC("CategoryGenSpec",null),
    ANTHOLOGY_GEN_SPEC("AnthologyGenSpec",null),
    ANTOLOGY_TO_SHARE("AnthologyToShare",null),            //  Антологии - Реклы
    COUNTRY("AnthologyToCountry","Страна"),
    CATEGORY_TO_ANTHOLOGY("CategoryToAnthology",null),
    MPAA_RATING("AnthologyToMPAARating","Возрастной рейтинг США"),
    RF_AGE_RATING("AnthologyToRFAgeRating","Возрастной рейтинг России"),
    SUBSCRIPTION_TO_ANTHOLOGY("SubscriptionToAnthology",null),    //  Абонемент
    SUBSCRIPTION_TO_SHARE("SubscriptionToShare",null),    //  Абонемент
    STUDIO("AnthologyToStudio","Студия"),
    LABEL("AnthologyToLabel","Лейбл / Студия"),
    DIRECTOR("AnthologyToDirector","\u0420\u0435\u0436\u0438\u0441c\u0435\u0440"),
    PRODUCER("AnthologyToProduser","Продюсер"),
    ACTOR("AnthologyToActor","Актеры"),
    PERFORMER("AnthologyToPerfomer","Исполнитель"),
    READER("AnthologyToReader","Исполнитель"),
    WRITER("AnthologyToWriter","Автор"),
    PUBLISHER("AnthologyToPublisher","Издатель"),
    BOOK_PUBLISHER("AnthologyToBookPublisher","Издатель"),
    DEVELOPER("AnthologyToDeveloper","Разработчик"),
    VIDEO_QUALITY("AnthologyToVideoQuality","Качество"),
    //языки
    LANGUAGE("shareToLanguage","Язык"),
    LANGUAGE_UI("shareToLanguageUI","Язык интерфейса"),
    LANGUAGE_AUDIO("shareToLanguageAudio","Язык"),
    LANGUAGE_VOICE("shareToLanguageVoice","Язык озвучки"),

    SHARE_TO_PERSON("ShareToPerson",null),

    AUDIO_QUALITY("ShareToAudioQuality","Качество звука"),
    //форматы
    VIDEO_FILE_FORMAT("ShareToVideoFormat","Формат файла"),
    AUDIO_FILE_FORMAT("ShareToAudioFormat","Формат файла"),
    TEXT_FILE_FORMAT("ShareToTextFormat","Формат файла"),
    IMAGE_FILE_FORMAT("ShareToImageFormat","Формат файла"),
    SOFT_FILE_FORMAT("ShareToSoftFormat","Формат файла"),

    SUBTITLES("shareSubsToLanguage","Субтитры"),
    TRANSLATION_TYPE("VideoTranslationType","Тип перевода"),
    PERSON_COUNTY("PersonToCountry","Страна"),
    PLATFORM("AnthologyToSoftPlatform","Платформа"),
    IMAGE_QUALITY("ShareToImageQuality","Качество изображения"),
    VIDEO_3D_FORMAT("Share3DVideoFormat","Формат 3D"),
    VIDEO_3D_PERSPECTIVE_ORDER("Share3DVideoPerspectiveOrder","Порядок ракурсов"),

    SEQUEL("Sequel","Сиквел"),
    REMAKE("Remake","Ремейк"),
    SPINOFF("Spinoff","Spinoff"),
    SEASON_SEQUENCE("SeasonSequence","Сезоны"),
    //MEDIAINFO
    MEDIAINFO_FROM_SHARE_TO_MEDIA("mediainfo_fromShareToMedia","Медия к шаре"),
    MEDIAINFO_SHARE_AUDIO_TO_LANGUAGE("mediainfo_shareAudioToLanguage","Медия - язык озвучки"),
    MEDIAINFO_FROM_MEDIA_TO_STREAM("mediainfo_fromMediaToStream","Медия - поток"),
    MEDIAINFO_FROM_MEDIA_TO_FORMAT("mediainfo_fromMediaToFormat","Медия - формат"),
    MEDIAINFO_SHARE_SUBS_TO_LANGUAGE("mediainfo_shareSubsToLanguage","Медия - язык субтитров"),

    LIKE("Like","Рекомендации"),
    SHARE_TO_TRANSLATION_AUTHOR("ShareToTranslationAuthor","Автор перевода"),
    BOOK_TRANSLATION_AUTHOR("ShareToLiteratureTranstationAuthor","Автор перевода"),
    REPLACING_SHARE("replacing_share","Замена");

    /**
     * The lookup key passed to getByName, so it must match the stored type name exactly, including
     * case, as in "shareToLanguage".
     */
    private final String name;
    /**
     * Display label; null for the constants that are not shown with a label.
     */
    private final String nameRu;
    /**
     * Cached after the first successful lookup; while getByName returns null, every call repeats
     * the lookup.
     */
    private RelationshipType type;
    /**
     * Shared by all constants and fetched from the application context on first use.
     */
    private static TypeModel typeModel;

    /**
     * Indexed by ContentTypeEnum ordinal, in the order labelled in QUALITY_MAP. Index 7 is null,
     * and IPTV at index 8 comes before ANIME at index 9, so entries must follow the declaration
     * order of ContentTypeEnum.
     */
    public static final RelationshipTypeEnum[] GENRE_MAP = {
            MOVIE_GENRE, SERIAL_GENRE, MULT_GENRE, MUSIC_GENRE, GAME_GENRE, SOFT_GENRE, BOOK_GENRE, null, IPTV_GENRE, ANIME_GENRE, TV_SHOW_GENRE, AUDIOBOOK_GENRE, MAGAZINE_GENRE
    };

    /**
     * The same ordinal indexing: index 3 (music) gives LANGUAGE_AUDIO, index 5 (software) gives
     * LANGUAGE_UI, and index 7 gives null.
     */
    public static final RelationshipTypeEnum[] LANGUAGE_MAP = {
            LANGUAGE, LANGUAGE, LANGUAGE, LANGUAGE_AUDIO, LANGUAGE_VOICE, LANGUAGE_UI, LANGUAGE, null, LANGUAGE, LANGUAGE, LANGUAGE, LANGUAGE_VOICE, LANGUAGE
    };

    /**
     * Null means the content type has no quality relationship, as for games, software, books and
     * IPTV.
     */
    public static final RelationshipTypeEnum[] QUALITY_MAP = {
    /*Movie*/VIDEO_QUALITY,/*Serial*/VIDEO_QUALITY,/*Cartoon*/VIDEO_QUALITY,/*Music*/AUDIO_QUALITY,/*Game*/null,/*Soft*/null,/*Book*/null,null,/*Iptv*/null,/*Anime*/VIDEO_QUALITY,/*TVISHOW*/VIDEO_QUALITY,/*AudioBooks*/AUDIO_QUALITY,/*Magazine*/IMAGE_QUALITY
    };

    /**
     * Games and software share SOFT_FILE_FORMAT; indexes 7 and 8 have no format relationship.
     */
    public static final RelationshipTypeEnum[] FORMAT_MAP = {
            VIDEO_FILE_FORMAT, VIDEO_FILE_FORMAT, VIDEO_FILE_FORMAT, AUDIO_FILE_FORMAT, SOFT_FILE_FORMAT, SOFT_FILE_FORMAT, TEXT_FILE_FORMAT, null, null, VIDEO_FILE_FORMAT, VIDEO_FILE_FORMAT, AUDIO_FILE_FORMAT, IMAGE_FILE_FORMAT
    };

    RelationshipTypeEnum(String name, String nameRu) {
        this.name = name;
        this.nameRu = nameRu;
    }

    /**
     * Resolves the RelationshipType by name on demand, so the TypeModel must already hold
     * relationship types when this is first called.
     */
    public RelationshipType getType() {
        if (type == null) {
            type = getTypeModel().getRelationshipTypes().getByName(name);
        }
        return type;
    }

    public String getTypeName() {
        return name;
    }

    /**
     * On its first call this needs the application context holder to supply the TypeModel bean;
     * later calls reuse the static field.
     */
    private static TypeModel getTypeModel() {
        if (typeModel == null) {
            typeModel = AplicationContextHolder.getBean(TypeModel.class);
        }
        return typeModel;
    }

    /**
     * Goes through getType, so calling it can trigger the lookup by name.
     */
    public Long getId() {
        return getType().getId();
    }

    public String getNameRu() {
        return nameRu;
    }


    /**
     * Returns null for index 7, and throws ArrayIndexOutOfBoundsException for an ordinal of 13 or
     * more, since the map holds 13 entries.
     */
    public static RelationshipTypeEnum getGenre(ContentTypeEnum contentType) {
        return GENRE_MAP[contentType.ordinal()];
    }

}
