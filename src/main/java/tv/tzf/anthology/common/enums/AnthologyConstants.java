/*
 * Collects the string keys used across the anthology data layer, which are item type names,
 * relationship type names and property names, plus one relationship property key. Interface fields
 * are implicitly public, static and final, and these literal-initialised strings are compile-time
 * constants that javac copies into every class reading them, so changing a value means recompiling
 * those classes. Implementing classes can use the names unqualified. The interface also declares
 * getType, getTypeName and getId, which implementers must supply, while getNameRu and isDictionary
 * have defaults returning null and false.
 */
package tv.tzf.anthology.common.enums;

public interface AnthologyConstants {
	
	//Items
	static final String ITEM_TYPE_CATEGORY_TYPE = "Category";
	static final String ITEM_TYPE_ANTHOLOGY = "Anthology";
	static final String ITEM_TYPE_SHARE = "Share";
	/**
	 * Genre item types, one per content family; each has an AnthologyTo...Genre relationship
	 * constant below, though the value does not always repeat the word, e.g. serial genres pair
	 * with "AnthologyToSeriesGenre" and mult genres with "AnthologyToCartoonGenre".
	 */
	static final String ITEM_TYPE_MOVIE_GENRE = "MovieGenre";
	static final String ITEM_TYPE_SERIAL_GENRE = "SerialGenre";
	static final String ITEM_TYPE_MULT_GENRE = "MultGenre";
	static final String ITEM_TYPE_MUSIC_GENRE = "MusicGenre";
	static final String ITEM_TYPE_GAME_GENRE = "GameGenre";
	static final String ITEM_TYPE_SOFT_GENRE = "SoftwareGenre";
	static final String ITEM_TYPE_BOOK_GENRE = "BookGenre";
	static final String ITEM_TYPE_ANIME_GENRE = "AnimeGenre";
	static final String ITEM_TYPE_TV_SHOW_GENRE = "TVShowGenre";
	static final String ITEM_TYPE_AUDIOBOOK_GENRE = "AudiobookGenre";
	static final String ITEM_TYPE_MAGAZINE_GENRE = "MagazineGenre";
	static final String ITEM_TYPE_IPTV_GENRE = "IPTVGenre";
	/**
	 * Language items are linked by the five share-to-language relationship values, and Country
	 * items by both "AnthologyToCountry" and "PersonToCountry".
	 */
	static final String ITEM_TYPE_LANGUAGE = "Language";
	static final String ITEM_TYPE_COUNTRY = "Country";
	static final String ITEM_TYPE_PERSON = "Person";
	static final String ITEM_TYPE_TRANSLATION_AUTHOR = "TranslationAuthor";
	static final String ITEM_TYPE_ORGANIZATION = "Organization";
	static final String ITEM_TYPE_AUDIO_QUALITY = "AudioQuality";
	static final String ITEM_TYPE_TRANSLATION_TYPE = "TranslationType";
	static final String ITEM_TYPE_VIDEO_QUALITY = "VideoQuality";
	static final String ITEM_TYPE_IMAGE_QUALITY = "ImageQuality";
	static final String ITEM_TYPE_RF_AGE_RATING = "RFAgeRating";
	static final String ITEM_TYPE_MPAA_RATING = "MPAARating";
	static final String ITEM_TYPE_SOFTWARE_PLATFORM = "Platform";

	/**
	 * Unlike the camel-case values above, these contain spaces, so any code matching item types
	 * must use the constants rather than retyped words.
	 */
	static final String ITEM_TYPE_VIDEO_FILE_FORMAT = "Video file format";
	static final String ITEM_TYPE_AUDIO_FILE_FORMAT = "Audio file format";
	static final String ITEM_TYPE_TEXT_FILE_FORMAT  = "Book file format";
	static final String ITEM_TYPE_IMAGE_FILE_FORMAT = "Image file format";
	static final String ITEM_TYPE_SOFT_FILE_FORMAT  = "Soft file format";
	/**
	 * These two 3D item types pair with REL_TYPE_VIDEO_3D_FORMAT and
	 * REL_TYPE_VIDEO_3D_PERSPECTIVE_ORDER, whose values begin with "Share".
	 */
	static final String ITEM_TYPE_VIDEO_3D_FORMAT   =  "3DVideoFormat";
	static final String ITEM_TYPE_VIDEO_3D_PERSPECTIVE_ORDER = "3DVideoPerspectiveOrder";
	/**
	 * Subscription items are linked through the SubscriptionToAnthology and SubscriptionToShare
	 * values and carry the subscription properties further down.
	 */
	static final String ITEM_TYPE_SUBSCRIPTION      = "Subscription";
	
	/**
	 * Lowercase, underscore-separated values sharing the "mediainfo_" prefix, joined by the
	 * mediainfo relationship values below.
	 */
	static final String ITEM_TYPE_MEDIAINFO_MEDIAFILE = "mediainfo_mediafile";
	static final String ITEM_TYPE_MEDIAINFO_FORMAT = "mediainfo_format";
	static final String ITEM_TYPE_MEDIAINFO_STREAM = "mediainfo_stream";
	/**
	 * Same string as ITEM_PROPERTY_MEDIA_CODEC_TYPE, so the two can be told apart only by where
	 * they are used, not by value.
	 */
	static final String ITEM_TYPE_MEDIAINFO_CODEC_TYPE = "mediainfo_codec_type";
	
	
	//Relationship types
	static final String REL_TYPE_SHARE_TO_VIDEO_QUALITY = "AnthologyToVideoQuality";
	/**
	 * Relationship values mostly read as source "To" target; the constant name and the value do
	 * not always use the same words.
	 */
	static final String REL_TYPE_ANTHOLOGY_TO_RF_AGE_RATING = "AnthologyToRFAgeRating";
	static final String REL_TYPE_ANTHOLOGY_TO_MPAA_RATING = "AnthologyToMPAARating";
	static final String REL_TYPE_TRANSLATION_TYPE = "VideoTranslationType";
	static final String REL_TYPE_ANTHOLOGY_GEN_SPEC = "AnthologyGenSpec";
	static final String REL_TYPE_ANTHOLOGY_TO_COUNTRY = "AnthologyToCountry";
	static final String REL_TYPE_ANTHOLOGY_TO_SHARE = "AnthologyToShare";
	static final String REL_TYPE_CATEGORY_GEN_SPEC = "CategoryGenSpec";
	static final String REL_TYPE_CATEGORY_TO_ANTHOLOGY = "CategoryToAnthology";
	static final String REL_TYPE_ANTHOLOGY_TO_MOVIE_GENRE = "AnthologyToMovieGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_SERIALS_GENRE = "AnthologyToSeriesGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_MULT_GENRE = "AnthologyToCartoonGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_MUSIC_GENRE = "AnthologyToMusicGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_GAME_GENRE = "AnthologyToGameGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_SOFT_GENRE = "AnthologyToSoftwareGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_BOOK_GENRE = "AnthologyToBookGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_ANIME_GENRE = "AnthologyToAnimeGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_TV_SHOW_GENRE = "AnthologyToTVShowGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_AUDIOBOOK_GENRE = "AnthologyToAudiobooksGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_MAGAZINE_GENRE = "AnthologyToMagazineGenre";
	static final String REL_TYPE_ANTHOLOGY_TO_IPTV_GENRE = "AnthologyToIptvGenre";
	/**
	 * Five distinct share-to-language variants whose values start lowercase, unlike their
	 * neighbours; String.equals is case-sensitive, so "ShareToLanguage" would not match.
	 */
	static final String REL_TYPE_SHARE_TO_LANGUAGE = "shareToLanguage";
	static final String REL_TYPE_SHARE_TO_LANGUAGE_UI = "shareToLanguageUI";
	static final String REL_TYPE_SHARE_TO_LANGUAGE_VOICE = "shareToLanguageVoice";
	static final String REL_TYPE_SHARE_TO_LANGUAGE_AUDIO = "shareToLanguageAudio";
	static final String REL_TYPE_SHARE_SUBS_TO_LANGUAGE = "shareSubsToLanguage";
	static final String REL_TYPE_ANTHOLOGY_TO_ACTOR = "AnthologyToActor";
	static final String REL_TYPE_ANTHOLOGY_TO_PERFORMER = "AnthologyToPerfomer";
	static final String REL_TYPE_ANTHOLOGY_TO_READER = "AnthologyToReader";
	static final String REL_TYPE_SHARE_TO_PERSON = "ShareToPerson";
	static final String REL_TYPE_ANTHOLOGY_TO_DIRECTOR = "AnthologyToDirector";
	static final String REL_TYPE_ANTHOLOGY_TO_STUDIO = "AnthologyToStudio";
	static final String REL_TYPE_ANTHOLOGY_TO_LABEL = "AnthologyToLabel";
	static final String REL_TYPE_SHARE_TO_AUDIO_QUALITY = "ShareToAudioQuality";
	static final String REL_TYPE_ANTHOLOGY_TO_PUBLISHER = "AnthologyToPublisher";
	static final String REL_TYPE_ANTHOLOGY_TO_BOOK_PUBLISHER = "AnthologyToBookPublisher";
	static final String REL_TYPE_ANTHOLOGY_TO_DEVELOPER = "AnthologyToDeveloper";

	/**
	 * Each pairs with the ITEM_TYPE_*_FILE_FORMAT of the same name; the text variant pairs with
	 * the item type "Book file format".
	 */
	static final String REL_TYPE_SHARE_TO_VIDEO_FILE_FORMAT = "ShareToVideoFormat";
	static final String REL_TYPE_SHARE_TO_AUDIO_FILE_FORMAT = "ShareToAudioFormat";
	static final String REL_TYPE_SHARE_TO_TEXT_FILE_FORMAT = "ShareToTextFormat";
	static final String REL_TYPE_SHARE_TO_IMAGE_FILE_FORMAT = "ShareToImageFormat";
	static final String REL_TYPE_SHARE_TO_SOFT_FILE_FORMAT  = "ShareToSoftFormat";

	/**
	 * Pair with ITEM_TYPE_IMAGE_QUALITY and with ITEM_TYPE_SOFTWARE_PLATFORM, whose value is just
	 * "Platform".
	 */
	static final String REL_TYPE_IMAGE_QUALITY = "ShareToImageQuality";
	static final String REL_TYPE_PLATFORM = "AnthologyToSoftPlatform";
	static final String REL_TYPE_ANTHOLOGY_TO_WRITER = "AnthologyToWriter";
	static final String REL_TYPE_ANTHOLOGY_TO_PRODUSER = "AnthologyToProduser";
	static final String REL_TYPE_PERSON_TO_COUNTY = "PersonToCountry";
	static final String REL_TYPE_VIDEO_3D_FORMAT = "Share3DVideoFormat";
	static final String REL_TYPE_VIDEO_3D_PERSPECTIVE_ORDER = "Share3DVideoPerspectiveOrder";
	static final String REL_TYPE_SUBSCRIPTION_TO_ANTHOLOGY ="SubscriptionToAnthology";
	static final String REL_TYPE_SUBSCRIPTION_TO_SHARE     ="SubscriptionToShare";
	
	/**
	 * These values are bare words with no "Anthology" prefix, unlike most relationship values.
	 */
	static final String REL_TYPE_ANTHOLOGY_SEQUEL = "Sequel";
	static final String REL_TYPE_ANTHOLOGY_REMAKE = "Remake";
	static final String REL_TYPE_ANTHOLOGY_SPINOFF = "Spinoff";
	static final String REL_TYPE_ANTHOLOGY_SEASON_SEQUENCE = "SeasonSequence"; 
	
	/**
	 * Going by the values, these chain from share to media file, then from media file to stream or
	 * format, with language links for audio and subtitles.
	 */
	static final String REL_TYPE_ANTHOLOGY_MEDIAINFO_SHARE_AUDIO_TO_LANGUAGE = "mediainfo_shareAudioToLanguage";
	static final String REL_TYPE_ANTHOLOGY_MEDIAINFO_FROM_MEDIA_TO_STREAM = "mediainfo_fromMediaToStream";
	static final String REL_TYPE_ANTHOLOGY_MEDIAINFO_FROM_MEDIA_TO_FORMAT = "mediainfo_fromMediaToFormat";
	static final String REL_TYPE_ANTHOLOGY_MEDIAINFO_FROM_SHARE_TO_MEDIA = "mediainfo_fromShareToMedia";
	static final String REL_TYPE_ANTHOLOGY_MEDIAINFO_SHARE_SUBS_TO_LANGUAGE = "mediainfo_shareSubsToLanguage";
	
	static final String REL_TYPE_TRANSLATION_AUTHOR = "ShareToTranslationAuthor";
	static final String REL_TYPE_LITERATURE_TRANSLATION_AUTHOR = "ShareToLiteratureTranstationAuthor";
	static final String REL_TYPE_LIKE = "Like";
	/**
	 * Snake-case value, unlike the camel-case relationship names around it.
	 */
	static final String REL_TYPE_REPLACING_SHARE = "replacing_share";
	
	//Properties
	static final String ITEM_PROPERTY_ID = "id";
	/**
	 * Property names follow several conventions (camelCase, spaced phrases, snake_case), so each
	 * must be copied exactly as declared.
	 */
	static final String ITEM_PROPERTY_LEGACY_ID = "legacyId";
	static final String ITEM_PROPERTY_NAME = "name";
	static final String ITEM_PROPERTY_ORIGINAL_NAME = "originalName";
	static final String ITEM_PROPERTY_CONTENT_TYPE = "contentType";
	static final String ITEM_PROPERTY_APPROVAL_TIME = "ApprovalTime";
	static final String ITEM_PROPERTY_YEAR = "releaseYear";
	static final String ITEM_PROPERTY_MONTH = "releaseMonth";
	static final String ITEM_PROPERTY_ANTHOLOGY_RTS_ID = "anthologyRTSId";
	static final String ITEM_PROPERTY_SHARE_RTS_ID = "shareRTSId";
	static final String ITEM_PROPERTY_DESCRIPTION = "description";
	static final String ITEM_PROPERTY_INFOHASH = "infohash";
	static final String ITEM_PROPERTY_SIZE = "size";
	static final String ITEM_PROPERTY_DOWNLOADS = "downloads";
	static final String ITEM_PROPERTY_YOUTUBE_ID = "youtubeId";
	static final String ITEM_PROPERTY_IMDB_ID = "IMDBId";
	static final String ITEM_PROPERTY_IMDB_RATING = "IMDBRating";
	static final String ITEM_PROPERTY_KINOPOISK_ID = "KinoPoiskId";
	static final String ITEM_PROPERTY_KINOPOISK_RATING = "KinoPoiskRating";
	static final String ITEM_PROPERTY_SHOW_ON_WEB = "showOnWeb";
	static final String ITEM_PROPERTY_DURATION = "duration";
	static final String ITEM_PROPERTY_CHRONOMETRY = "chronometry";
	static final String ITEM_PROPERTY_SCREENSHOTS = "screenshots";
	static final String ITEM_PROPERTY_COVERS = "covers";
	static final String ITEM_PROPERTY_VIDEO_FORMAT = "videoFormat";
	/**
	 * These values are spaced phrases; a camel-case spelling would name a different property.
	 */
	static final String ITEM_PROPERTY_TOTAL_SEASONS ="total number of seasons";
	static final String ITEM_PROPERTY_SEASON ="season number";
	static final String ITEM_PROPERTY_SEASON_YEAR ="season start year";
	static final String ITEM_PROPERTY_TOTAL_EPISODES ="total episodes";
	static final String ITEM_PROPERTY_EPISODES_NAMES = "eposides names";
	static final String ITEM_PROPERTY_LIST_OF_EPISODES ="list of episodes";
	static final String ITEM_PROPERTY_EPISODE_AVERAGE_DURATION = "episode average duration";
	static final String ITEM_PROPERTY_TOTAL_TRACKS ="total tracks";
	static final String ITEM_PROPERTY_TRACK_LIST ="track list";
	static final String ITEM_PROPERTY_GAME_VERSION = "gameVersion";
	static final String ITEM_PROPERTY_SOFT_VERSION = "softVersion";
	static final String ITEM_PROPERTY_SYSTEM_REQUIREMENTS = "system requirements";
	static final String ITEM_PROPERTY_OFFICIAL_SITE ="official site";
	static final String ITEM_PROPERTY_BASED_ON_MANGA = "based on manga";
	static final String ITEM_PROPERTY_ISSUE_NUMBER = "issue number";
	static final String ITEM_PROPERTY_FILE_FORMAT = "file format";
	static final String ITEM_PROPERTY_WORLD_ART_ID = "worldArtId";
	static final String ITEM_PROPERTY_WORLD_ART_RATING = "worldArtRating";
	static final String ITEM_PROPERTY_ISBN = "ISBN";
	static final String ITEM_PROPERTY_PORTRAIT = "portrait";
	static final String ITEM_PROPERTY_AGE = "age";
	static final String ITEM_PROPERTY_ITEM_CREATOR = "itemCreator";
	static final String ITEM_PROPERTY_DEVELOPER_SITE = "developerSite";
	static final String ITEM_PROPERTY_PUBLISHER_SITE = "publisherSite";
	static final String ITEM_PROPERTY_HEIGHT = "height";
	static final String ITEM_PROPERTY_BIRTH_DATE = "birthDate";
	static final String ITEM_PROPERTY_DEATH_DATE = "deathDate";
	static final String ITEM_PROPERTY_BIRTH_PLACE = "birthPlace";
	static final String ITEM_PROPERTY_FAVORITES = "favorites";
	static final String ITEM_PROPERTY_SOUNDTRACKS = "soundtracks";


	static final String ITEM_PROPERTY_VIDEO_3D = "3DVideo";
	static final String ITEM_PROPERTY_GRADATION_OF_VIDEO_QUALITY = "GradationOfVideoQuality";
	static final String ITEM_PROPERTY_AUDIO_FORMAT = "audioFormat";
	static final String ITEM_PROPERTY_RUS_SOUND_TRACK = "rusSoundTrack";

	/**
	 * Subscription settings mix two styles: the first three values contain spaces, the last two
	 * are camel case.
	 */
	static final String ITEM_PROPERTY_SUBSCRIPTION_FILTER = "subscription filter";
	static final String ITEM_PROPERTY_SUBSCRIPTION_AUTODOWNLOADING = "subscription autodownloading";
	static final String ITEM_PROPERTY_SUBSCRIPTION_ACTIVE = "subscription active";
	static final String ITEM_PROPERTY_SUBSCRIPTION_VIEWED = "subscriptionViewed";
	static final String ITEM_PROPERTY_SUBSCRIPTION_SOURCE = "subscriptionSource";

	/**
	 * Category item settings; the type, filter, genre id and ignore-preferred-filters values are
	 * stored as separate properties.
	 */
	static final String ITEM_PROPERTY_DEFAULT_CATEGORY = "defaultCategory";
	static final String ITEM_PROPERTY_CATEGORY_FOR_MAIN_PAGE = "forMainPage";
	static final String ITEM_PROPERTY_CATEGORY_TYPE = "categotyType";
	static final String ITEM_PROPERTY_CATEGORY_ICON_TYPE = "iconType";
	static final String ITEM_PROPERTY_CATEGORY_FILTER = "categoryFilter";
	static final String ITEM_PROPERTY_CATEGORY_GENRE_ID = "genreId";
	static final String ITEM_PROPERTY_CATEGORY_SORT_FIELD = "sortField";
	static final String ITEM_PROPERTY_CATEGORY_IGNORE_PREFERRED_FILTERS = "ignorePreferredFilters";
	static final String ITEM_PROPERTY_CATEGORY_AVAILABLE_TYPE = "availableType";

	/**
	 * Mediainfo properties share the "mediainfo_" prefix used by the mediainfo item and
	 * relationship types.
	 */
	static final String ITEM_PROPERTY_MEDIA_DURATION = "mediainfo_duration";
	static final String ITEM_PROPERTY_MEDIA_WIDTH = "mediainfo_width";
	static final String ITEM_PROPERTY_MEDIA_HEIGHT = "mediainfo_height";
	static final String ITEM_PROPERTY_MEDIA_CODEC_NAME = "mediainfo_codec_name";
	static final String ITEM_PROPERTY_MEDIA_CODEC_TYPE = "mediainfo_codec_type";
	static final String ITEM_PROPERTY_MEDIA_CODEC_TAG_STRING = "mediainfo_codec_tag_string";
	static final String ITEM_PROPERTY_MEDIA_LANGUAGE = "mediainfo_language";
	static final String ITEM_PROPERTY_MEDIA_CHANNELS = "mediainfo_channels";
	static final String ITEM_PROPERTY_MEDIA_BIT_RATE = "mediainfo_bit_rate";

	/**
	 * Three separate hide keys, one each for client, web and mobile.
	 */
	static final String ITEM_PROPERTY_HIDE_IN_CLIENT_TYPE = "hide_in_client_type";
	static final String ITEM_PROPERTY_HIDE_ON_WEB_TYPE = "hide_on_web_type";
	static final String ITEM_PROPERTY_HIDE_IN_MOBILE_TYPE = "hide_in_mobile_type";
	
	static final String ITEM_PROPERTY_ORDER_OF_EPISODES = "order_of_episodes";
	
	static final String ITEM_PROPERTY_RESOURCE_ID = "resourceId"; 
	static final String ITEM_PROPERTY_EXTERNAL_ID = "externalId";
	
	/**
	 * The only relationship property in this interface; every other property constant here is
	 * named as an item property.
	 */
	static final String RELATIONSHIP_PROPERTY_SUBSCRIBED_DOWNLOADED = "downloaded";
	
	static final String ITEM_PROPERTY_TOP_HIT_TIME = "topHitTime";
	
	static final String ITEM_PROPERTY_RESOURCE_URL = "resourceUrl";
	static final String ITEM_PROPERTY_TORRENT_URL = "torrentUrl";
	
	/**
	 * Code and alias keys sit next to the other category keys but share the spelling of
	 * ITEM_PROPERTY_CATEGORY_TYPE's value.
	 */
	static final String ITEM_PROPERTY_CATEGORY_CODE = "categotyCode";
	static final String ITEM_PROPERTY_CATEGORY_ALIAS = "categotyAlias";
	
	/**
	 * Snake-case series keys, kept apart from the spaced season and episode keys above.
	 */
	static final String ITEM_PROPERTY_SERIES_INDEX = "series_index";
	static final String ITEM_PROPERTY_SERIES_NAME = "series_name";

	/**
	 * The type this constant names, resolved by name in the TypeModel.
	 */
	Object getType();

	/**
	 * Abstract, so every implementer must supply the type name.
	 */
	String getTypeName();

	/**
	 * A boxed Long: comparing ids with == tests references and can fail outside the -128 to 127
	 * cache, so use equals.
	 */
	Long getId();

	/**
	 * Defaults to null, so callers must handle a missing Russian name unless the implementer
	 * overrides it.
	 */
	default String getNameRu() {
		return null;
	}

	/**
	 * False unless an implementer overrides it.
	 */
	default boolean isDictionary() {
		return false;
	}
}
