/*
 * Maps each fixed item property to the property type stored in the shared TypeModel, keyed by the
 * first constructor string, and carries a Russian display label that is null for constants that
 * have none. getType resolves the type on first use through getTypeModel, which fetches the
 * TypeModel bean once from AplicationContextHolder and keeps it in a static field shared by all
 * constants of this enum. The resolved type is then cached per constant, and getId builds on
 * getType, so both need the application context to be available while getTypeName and getNameRu do
 * not.
 */
package tv.tzf.anthology.common.enums;

import org.slf4j.LoggerFactory;

import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;

public enum ItemPropertyTypeEnum implements AnthologyConstants{
	ID ("id", "id"),
	LEGACY_ID ("legacyId", "legacy_id"),
	NAME("name", "Название"),
	CONTENT_TYPE("contentType", "content_type"),
	APPROVAL_TIME("ApprovalTime", "Дата публикации"),
	YEAR("releaseYear", "Год выхода"),
	MONTH("releaseMonth", "Месяц выхода"),

	/**
	 * Constants built with a null label, like this one, make getNameRu return null, so code that
	 * shows labels has to handle that case.
	 */
	ANTHOLOGY_RTS_ID("anthologyRTSId", null),
	SHARE_RTS_ID("shareRTSId", null),
	DESCRIPTION("description", "Описание"),
	INFOHASH("infohash", "infohash"),
	SIZE("size", "Размер"),
	DOWNLOADS("downloads", "Загрузки"),
	YOUTUBE_ID("youtubeId","Ссылка на трейлер"),
	IMDB_RATING("IMDBRating", "Оценка IMDB"),
	IMDB_ID("IMDBId", "Идентификатор IMDB"),
	KINOPOISK_RATING("KinoPoiskRating", "Рейтинг Кинопоиск"),
	KINOPOISK_ID("KinoPoiskId", "Идентификатор Кинопоиска"),
	SHOW_ON_WEB("showOnWeb", "Показывать на Web"),
	DURATION("duration", "Длительность"),
	SCREENSHOTS("screenshots", "Скриншоты"),
	COVERS("covers", "Обложка"),
	VIDEO_FORMAT("videoFormat", "Формат видео"),
	/**
	 * Keys need not be camelCase; some hold spaces, and the string is passed to getByName as
	 * written, so it must match the stored type name character for character.
	 */
	TOTAL_SEASONS("total number of seasons", "Количество сезонов"),
	SEASON("season number", "C\u0435\u0437\u043e\u043d"),
	SEASON_YEAR("season start year", "Год запуска сезона/серии"),
	TOTAL_EPISODES("total episodes", "Количество серий"),
	EPISODES_NAMES("eposides names", "Название серии"),
	LIST_OF_EPISODES("list of episodes", "Серии"),
	EPISODE_AVERAGE_DURATION("episode average duration", "Средняя длительность одной серии"),
	TOTAL_TRACKS("total tracks", "Кол-во треков"),
	TRACK_LIST("track list", "Список треков"),
	/**
	 * GAME_VERSION and SOFT_VERSION share the same label but have different keys, so they resolve
	 * to different property types.
	 */
	GAME_VERSION("gameVersion", "Номер версии"),
	SOFT_VERSION("softVersion", "Номер версии"),
	SYSTEM_REQUIREMENTS("system requirements", "Системные требования"),
	OFFICIAL_SITE("official site", "Официальный сайт"),
	BASED_ON_MANGA("based on manga", "Снято по манге"),
	ISSUE_NUMBER("issue number", "Номер выпуска"),
	FILE_FORMAT("file format", "Формат файла"),
	WORLD_ART_ID("worldArtId", "Идентификатор World Art"),
	WORLD_ART_RATING("worldArtRating", "Рейтинг World Art"),
	ISBN("ISBN", "ISBN"),
	PORTRAIT("portrait", "Фото"),
	AGE("age", "Возраст"),
	ITEM_CREATOR("itemCreator", "Автор"),
	DEVELOPER_SITE("developerSite", "Сайт разработчика"),
	PUBLISHER_SITE("publisherSite", "Сайт издателя"),
	CHRONOMETRY("chronometry", "Общий хронометраж"),
	FAVORITES("favorites", "избранное"),
	SOUNDTRACKS("soundtracks", "Звуковые дорожки"),
	VIDEO_3D("3DVideo", "3D видео"),
	GRADATION_OF_VIDEO_QUALITY("GradationOfVideoQuality", "Градации видео качества"),
	AUDIO_FORMAT("audioFormat", "Формат аудио"),
	RUS_SOUND_TRACK("rusSoundTrack", "Номер русской звуковой дорожки"),
	SUBSCRIPTION_FILTER("subscription filter", null),
	SUBSCRIPTION_AUTODOWNLOADING("subscription autodownloading", null),
	SUBSCRIPTION_ACTIVE("subscription active", null),
	SUBSCRIPTION_VIEWED("subscriptionViewed", null),
	SUBSCRIPTION_SOURCE("subscriptionSource", null),
	CATEGORY_DEFAULT("defaultCategory", null),
	CATEGORY_FOR_MAIN_PAGE("forMainPage", null),
	CATEGOTY_TYPE("categotyType", null),
	CATEGOTY_ICON_TYPE("iconType", null),
	CATEGOTY_FILTER("categoryFilter", null),
	CATEGORY_GENRE_ID("genreId", null),
	CATEGORY_SORT_FIELD("sortField", null),
	CATEGORY_IGNORE_PREFERRED_FILTERS("ignorePreferredFilters", null),
	CATEGORY_AVAILABLE_TYPE("availableType", null),
	MEDIA_DURATION("mediainfo_duration", null),
	MEDIA_WIDTH("mediainfo_width", null),
	MEDIA_HEIGHT("mediainfo_height", null),
	MEDIA_CODEC_NAME("mediainfo_codec_name", null),
	MEDIA_CODEC_TYPE("mediainfo_codec_type", null),
	MEDIA_CODEC_TAG_STRING("mediainfo_codec_tag_string", null),
	MEDIA_LANGUAGE("mediainfo_language", null),
	MEDIA_CHANNELS("mediainfo_channels", null),
	MEDIA_BIT_RATE("mediainfo_bit_rate", null),
	HIDE_IN_CLIENT_TYPE("hide_in_client_type", null),
	HIDE_ON_WEB_TYPE("hide_on_web_type", null),
	HIDE_IN_MOBILE_TYPE("hide_in_mobile_type", null),
	ORDER_OF_EPISODES("order_of_episodes", "Порядок серий"),
	RESOURCE_ID("resourceId", "ID ресурса"),
	EXTERNAL_ID("externalId", "ID на ресурсе"),
	TOP_HIT_TIME("topHitTime", "Дата обновления в топе"),
	RESOURCE_URL("resourceUrl", "URL ресурса"),
	TORRENT_URL("torrentUrl", "URL торрента"),
	CATEGORY_CODE("categotyCode", "Код категории"),
	CATEGORY_ALIAS("categotyAlias", "Псевдоним категории"),
	SERIES_INDEX("series_index", "Индекс книги в серии"),
	SERIES_NAME("series_name", "Имя серии");

	/**
	 * Lookup key handed to getByName in getType and returned by getTypeName.
	 */
	private final String name;
	private final String nameRu;
	/**
	 * Per-constant cache; it stays null while no type matches, so every call retries the lookup
	 * until one succeeds.
	 */
	private ItemPropertyType type;
	/**
	 * Static, so one TypeModel reference serves all constants of this enum; the other enums keep
	 * their own copy.
	 */
	private static TypeModel typeModel;

	private  ItemPropertyTypeEnum(String name, String nameRu) {
		this.name = name;
		this.nameRu = nameRu;
	}

	@Override
	public ItemPropertyType getType() {
		// A null result is not cached, which lets a type added to the model later still be found.
		if (type == null) {
			type = getTypeModel().getItemPropertyTypes().getByName(name);
		}
		return type;
	}

	@Override
	public String getTypeName() {
		return name;
	}

	private static TypeModel getTypeModel() {
		if (typeModel == null) {
			typeModel = AplicationContextHolder.getBean(TypeModel.class);
		}
		return typeModel;
	}

	/**
	 * When no type matches the name, a warning naming the property is logged and null is returned.
	 */
	@Override
	public Long getId() {
		// After the first non-null lookup getType returns the cached value, so the second call
		// below does not query the model again.
		if (getType() == null) {
			LoggerFactory.getLogger(ItemPropertyTypeEnum.class).warn("Can't get id for {}", getTypeName());
			return null;
		}
		return getType().getId();
	}

	@Override
	public String getNameRu() {
		return nameRu;
	}
}
