/*
 * Collects the fixed vocabulary of the catalog model in one interface: Russian-language text
 * labels for tag types, a few Latin-named keys, numeric value-set identifiers, and lists that
 * group several tag labels by kind, such as year, duration and site. Nothing here holds state or
 * runs logic. Every field is implicitly public, static and final because it is declared in an
 * interface. The lists are built from the constants above them, so their entries are those same
 * strings.
 */
package tv.tz.catalog.content.model;

import java.util.Arrays;
import java.util.List;

public interface TypeConstants {

	/**
	 * Each String here is a compile-time constant, so its value is copied into every class that
	 * references it. Changing a label means recompiling those classes, and stored data holding the
	 * old text will no longer equal the new value.
	 */
	public static final String TAG_TYPE_NAME_RUS = "Название РУС";
	public static final String TAG_TYPE_NAME_ENG = "Название АНГ";
	public static final String TAG_TYPE_CATEGORY = "Жанры";
	public static final String TAG_TYPE_STUDIO = "Студия";
	public static final String TAG_TYPE_DIRECTOR = "Режиссер";
	public static final String TAG_TYPE_COUNTRY = "Страна";
	public static final String TAG_TYPE_YEAR = "Год выхода";
	public static final String TAG_TYPE_MONTH = "Месяц выхода";
	public static final String TAG_TYPE_ROLES = "В ролях";
	public static final String TAG_TYPE_DESCRIPTION = "Описание";
	public static final String TAG_TYPE_SUBTITLE = "Субтитры";
	public static final String TAG_TYPE_LANGUAGE = "Языки";
	public static final String TAG_TYPE_SINGLE_LANGUAGE = "Язык";
	public static final String TAG_TYPE_TRANSLATION_TYPE = "Тип перевода";
	public static final String TAG_TYPE_FORMAT_VIDEO = "Формат видео";
	public static final String TAG_TYPE_QUALITY = "Качество";
	public static final String TAG_TYPE_SIZE = "Размер";
	public static final String TAG_TYPE_LENGTH = "Длительность";
	public static final String TAG_TYPE_LENGTH_AVERAGE = "Средняя длительность одной серии";
	public static final String TAG_TYPE_AUTHOR = "Автор раздачи";
	public static final String TAG_TYPE_DATE = "Дата размещения раздачи";
	public static final String TAG_TYPE_LINK_TO_TRAILER = "Ссылка на трейлер";
	public static final String TAG_TYPE_YEAR_FIRST_SERIE = "Год выхода первой серии";
	public static final String TAG_TYPE_YEAR_FIRST_SEASON = "Год запуска сезона/серии";
	public static final String TAG_TYPE_NUMBER_SEASON = "Номер сезона";
	public static final String TAG_TYPE_RANGE_SERIES = "Диапазон серий / номер серии";
	public static final String TAG_TYPE_ARTIST_RUS = "Исполнитель РУС";
	public static final String TAG_TYPE_ARTIST_ENG = "Исполнитель АНГ";
	public static final String TAG_TYPE_ARTIST = "Исполнитель";
	public static final String TAG_TYPE_LABEL = "Лейбл / Студия";
	public static final String TAG_TYPE_YEAR_ALBUM = "Год выхода альбома";
	public static final String TAG_TYPE_NUMBER_TRACKS = "Кол-во треков";
	public static final String TAG_TYPE_NAMES_TRACKS = "Названия треков";
	public static final String TAG_TYPE_CHRONOMETRY = "Общий хронометраж";
	public static final String TAG_TYPE_FORMAT_AUDIO = "Формат аудио-файлов";
	public static final String TAG_TYPE_TYPE = "Тип (игра/обновление)";
	public static final String TAG_TYPE_SOFT_TYPE = "Тип (программа/обновление)";
	public static final String TAG_TYPE_PLATFORM = "Платформа";
	public static final String TAG_TYPE_NUMBER_VERSION = "Номер версии/диапазон версий";
	public static final String TAG_TYPE_DEVELOPER = "Разработчик";
	public static final String TAG_TYPE_DEVELOPER_SITE = "Сайт разработчика";
	public static final String TAG_TYPE_OFFICIAL_SITE = "Официальный сайт";
	public static final String TAG_TYPE_PUBLISHER = "Издатель";
	public static final String TAG_TYPE_PUBLISHER_SITE = "Сайт издателя";
	public static final String TAG_TYPE_INTERFACE_LANGUAGE = "Язык интерфейса";
	public static final String TAG_TYPE_VOICE_LANGUAGE = "Язык озвучки";
	public static final String TAG_TYPE_FILE_FORMAT = "Формат файла";
	public static final String TAG_TYPE_AUTHOR_RUS = "Автор РУС";
	public static final String TAG_TYPE_AUTHOR_ENG = "Автор АНГ";
	public static final String TAG_TYPE_PUBLISHING_RUS = "Издательство РУС";
	public static final String TAG_TYPE_PUBLISHING_ENG = "Издательство АНГ";
	public static final String TAG_TYPE_YEAR_PUBLISHING = "Год издания";
	public static final String TAG_TYPE_IMAGE_QUALITY = "Качество изображения";
	public static final String TAG_TYPE_AGE_RATING_USA = "Возрастной рейтинг США";
	public static final String TAG_TYPE_AGE_RATING_RUSSIA = "Возрастной рейтинг России";
	public static final String TAG_TYPE_RATING_IMDB = "Оценка IMDB";
	public static final String TAG_TYPE_SYSTEM_REQUIREMENTS = "Системные требования";
	public static final String TAG_TYPE_RESOLUTION = "Разрешение";
	public static final String TAG_TYPE_IDENTIFIER_KINOPOISK = "Идентификатор Кинопоиска";
	public static final String TAG_TYPE_IDENTIFIER_IMDB = "Идентификатор IMDB";
	public static final String TAG_TYPE_SOUND_QUALITY = "Качество звука";
	public static final String TAG_TYPE_RATING_KINOPOISK = "Рейтинг Кинопоиск";
	public static final String TAG_TYPE_YEAR_MAGAZINE = "Год выпуска";
	public static final String TAG_TYPE_SHOW_ON_WEB = "Показывать на веб";
	public static final String TAG_TYPE_ISSUE_NUMBER = "Номер выпуска";
	public static final String TAG_TYPE_BASED_ON_MANGA = "Снято по манге";
	public static final String TAG_TYPE_PRODUCER = "Продюсер";
	public static final String TAG_TYPE_ISSUE_MONTH = "Месяц выпуска";
	/**
	 * Holds exactly the same text as TAG_TYPE_NUMBER_VERSION, so comparing by value, or keying a
	 * map by the text, cannot tell these two constants apart.
	 */
	public static final String TAG_TYPE_SOFT_VERSION = "Номер версии/диапазон версий";

	public static final String VIDEO_3D_FORMAT = "Share3DVideoFormat";
	public static final String VIDEO_3D_PERSPECTIVE_ORDER = "Share3DVideoPerspectiveOrder";
	public static final String TOTAL_EPISODES = "Количество серий";
	public static final String SERIES_INDEX = "Индекс книги в серии";
	public static final String SERIES_NAME = "Имя серии";

	/**
	 * The array reference is final but its elements can still be reassigned. It contains a null
	 * element, so unboxing every entry throws NullPointerException at that position. The value 6L
	 * appears twice, so the entries are not unique.
	 */
	public static final Long[] VALUE_SET_CATEGORY = {

	1L, 2L, 3L, 4L, 5L, 6L, 7L, 6L, null, 27L, 28L, 29L, 30L

	};

	/**
	 * These identifiers are boxed Long objects, so compare them with equals. Using == between Long
	 * values only matches reliably inside the cached range of -128 to 127.
	 */
	public static final Long VALUE_SET_QUALITY = 8L;
	public static final Long VALUE_SET_COUNTRY = 18L;
	public static final Long VALUE_SET_LANGUAGE = 10L;
	public static final Long VALUE_SET_MONTH = 19L;
	public static final Long VALUE_SET_SUBTITLE = 9L;
	public static final Long VALUE_SET_TRANSLATION_TYPE = 11L;

	/**
	 * Arrays.asList returns a fixed-size list backed by an array: set works, but add or remove
	 * throws UnsupportedOperationException.
	 */
	public static final List<String> LIST_YEAR = Arrays.asList(TypeConstants.TAG_TYPE_YEAR, TypeConstants.TAG_TYPE_YEAR_ALBUM, TypeConstants.TAG_TYPE_YEAR_FIRST_SEASON,
			TypeConstants.TAG_TYPE_YEAR_FIRST_SERIE, TypeConstants.TAG_TYPE_YEAR_PUBLISHING, TypeConstants.TAG_TYPE_YEAR_MAGAZINE);

	/**
	 * Both entries are Russian-suffixed labels for artist and name. Their English counterparts,
	 * TAG_TYPE_ARTIST_ENG and TAG_TYPE_NAME_ENG, sit in LIST_ENG, so each pair is split across two
	 * groups.
	 */
	public static final List<String> LIST_RUS_ENG = Arrays.asList(TypeConstants.TAG_TYPE_ARTIST_RUS, TypeConstants.TAG_TYPE_NAME_RUS);

	/**
	 * Membership tests with contains use String.equals, so a label that differs from the constant
	 * in case, spacing or letter form is not found.
	 */
	public static final List<String> LIST_RUS = Arrays.asList(TypeConstants.TAG_TYPE_AUTHOR_RUS, TypeConstants.TAG_TYPE_PUBLISHING_RUS,
			TypeConstants.TAG_TYPE_DIRECTOR, TypeConstants.TAG_TYPE_ROLES);

	public static final List<String> LIST_ENG = Arrays.asList(TypeConstants.TAG_TYPE_AUTHOR_ENG, TypeConstants.TAG_TYPE_NAME_ENG, TypeConstants.TAG_TYPE_PUBLISHING_ENG,
			TypeConstants.TAG_TYPE_ARTIST_ENG);

	/**
	 * Groups the three duration labels; TAG_TYPE_LENGTH_AVERAGE is a member here, so a contains
	 * check treats it like TAG_TYPE_LENGTH.
	 */
	public static final List<String> LIST_TIME = Arrays.asList(TypeConstants.TAG_TYPE_LENGTH, TypeConstants.TAG_TYPE_CHRONOMETRY, TypeConstants.TAG_TYPE_LENGTH_AVERAGE);

	/**
	 * Only the publisher and developer site labels are listed. TAG_TYPE_OFFICIAL_SITE is not a
	 * member, so a contains check on this list returns false for it.
	 */
	public static final List<String> LIST_SITE = Arrays.asList(TypeConstants.TAG_TYPE_PUBLISHER_SITE, TypeConstants.TAG_TYPE_DEVELOPER_SITE);
}
