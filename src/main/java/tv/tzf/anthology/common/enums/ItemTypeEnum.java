/*
 * Lists the item types the catalogue knows, each with a lookup name for the TypeModel, an
 * abbreviation that is empty for every constant here, and a flag telling whether the type is a
 * dictionary. getType resolves and caches the ItemType per constant through a TypeModel bean
 * fetched once and held statically, and getId reads the id from it. getGenre maps a
 * ContentTypeEnum to its genre item type through a fixed array indexed by ordinal, so that array's
 * order must follow the order of ContentTypeEnum's constants.
 */
package tv.tzf.anthology.common.enums;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemType;

public enum ItemTypeEnum implements AnthologyConstants {
	CATEGORY_TYPE("Category", "", true),
	ANTHOLOGY("Anthology", "", false),
	SHARE("Share", "", false),
	MOVIE_GENRE("MovieGenre", "", true),
	SERIAL_GENRE("SerialGenre", "", true),
	MULT_GENRE("MultGenre", "", true),
	MUSIC_GENRE("MusicGenre", "", true),
	GAME_GENRE("GameGenre", "", true),
	SOFT_GENRE("SoftwareGenre", "", true),
	BOOK_GENRE("BookGenre", "", true),
	ANIME_GENRE("AnimeGenre", "", true),
	TV_SHOW_GENRE("TVShowGenre", "", true),
	AUDIOBOOK_GENRE("AudiobookGenre", "", true),
	MAGAZINE_GENRE("MagazineGenre", "", true),
	IPTV_GENRE("IPTVGenre", "", true),
	LANGUAGE("Language", "", true),
	COUNTRY("Country", "", true),
	PERSON("Person", "", false),
	ORGANIZATION("Organization", "", false),
	AUDIO_QUALITY("AudioQuality", "", true),
	VIDEO_QUALITY("VideoQuality", "", true),
	IMAGE_QUALITY("ImageQuality", "", true),
	TRANSLATION_TYPE("TranslationType", "", true),
	RF_AGE_RATING("RFAgeRating", "", true),
	MPAA_RATING("MPAARating", "", true),
	SOFTWARE_PLATFORM("Platform", "", true),

	VIDEO_FILE_FORMAT("Video file format", "", true),
	AUDIO_FILE_FORMAT("Audio file format", "", true),
	TEXT_FILE_FORMAT("Book file format", "", true),
	IMAGE_FILE_FORMAT("Image file format", "", true),
	IMAGE_SOFT_FORMAT("Soft file format", "", true),

	VIDEO_3D_FORMAT("3DVideoFormat", "", true),
	VIDEO_3D_PERSPECTIVE_ORDER("3DVideoPerspectiveOrder", "", true),

	SUBSCRIPTION("Subscription", "", false),
	MEDIAINFO_MEDIAFILE("mediainfo_mediafile", "", false),
	MEDIAINFO_FORMAT("mediainfo_format", "", false),
	MEDIAINFO_STREAM("mediainfo_stream", "", false),
	TRANSLATION_AUTHOR("TranslationAuthor", "", true);


	private final String name;
	private final String abbreviation;
	private ItemType type;
	private static TypeModel typeModel;

	/**
	 * Not final: setDictionary changes the single shared instance of the constant, so the new
	 * value is seen by all code using it for the rest of the run.
	 */
	private boolean isDictionary;

	// Indexed by ContentTypeEnum ordinal; slot 7 has no genre type.
	private final static ItemTypeEnum[] GENRE_MAP = {
			MOVIE_GENRE,
			SERIAL_GENRE,
			MULT_GENRE,
			MUSIC_GENRE,
			GAME_GENRE,
			SOFT_GENRE,
			BOOK_GENRE,
			null,
			IPTV_GENRE,
			ANIME_GENRE,
			TV_SHOW_GENRE,
			AUDIOBOOK_GENRE,
			MAGAZINE_GENRE,
	};

	private ItemTypeEnum(String name, String abbreviation, boolean isDictionary) {
		this.name = name;
		this.abbreviation = abbreviation;
		this.isDictionary = isDictionary;
	}

	@Override
	public ItemType getType() {
		if (type == null) {
			type = getTypeModel().getItemTypes().getByName(name);
		}
		return type;
	}

	private static TypeModel getTypeModel() {
		if (typeModel == null) {
			typeModel = AplicationContextHolder.getBean(TypeModel.class);
		}
		return typeModel;
	}

	@Override
	public String getTypeName() {
		return name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	@Override
	public Long getId() {
		// No null check here: when no ItemType matches the name, getType returns null and this
		// call throws NullPointerException.
		return getType().getId();
	}

	@Override
	public boolean isDictionary() {
		return isDictionary;
	}

	public void setDictionary(boolean isDictionary) {
		this.isDictionary = isDictionary;
	}

	public static ItemTypeEnum getGenre(ContentTypeEnum contentType){
		// The ordinal picks the slot, so ordinal 0 gives MOVIE_GENRE and ordinal 7 gives null; an
		// ordinal of 13 or more throws ArrayIndexOutOfBoundsException, and a null argument throws
		// NullPointerException.
		return GENRE_MAP[contentType.ordinal()];
	}
}
